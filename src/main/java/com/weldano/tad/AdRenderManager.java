/*
 * Built-in ad renderer that AdHookRenderManager falls back to when no APK renderer is loaded. The
 * hook also loads a class with this exact name from the APK and looks up its constructors and
 * methods by name and parameter types, so the two have to agree. Built from a Context, it can only
 * launch the full page popup. Built from a layout, it wraps a BannerRenderer that draws the house
 * banner. Most view callbacks here are empty and report events as not handled.
 */
package com.weldano.tad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.weldano.tad.sdk.AdPopupView;
import com.weldano.tad.sdk.BannerRenderer;
import com.weldano.tad.sdk.PopupType;

/**
 * AdRenderer의 하위 다른 클래스에서 접근되기 전담하는 class
 * @see RelativeLayout
 */
public class AdRenderManager {

    /**
     * Set only by the Context constructor. The layout constructor leaves it null, so showFull does
     * nothing on a layout-built instance.
     */
    private Context context;
    
    /**
     * Created only by the layout constructor. Context-built instances keep it null, so
     * renderHouseBandBanner draws nothing and requestNew returns false.
     */
    private BannerRenderer renderer;

    
    /**
     * 초기화용
     * @param context
     */
    public AdRenderManager(Context context) {
        this.context = context;
    }

    /**
     * AdView를 위한 Constrcuctor. AdView를 기본배너로 생성하기 위해 필요하다.
     * @param layout 기본배너가 그려지는 AdView. AdView를 직접 건드는 대신 이 class를 통해서 접근한다
     * @param message live-update Message
     */
    public AdRenderManager(RelativeLayout layout, Message message) {
        // These checks fail fast with a RuntimeException. The Message is only checked for null; it
        // is neither stored nor used.
        if (layout == null) {
            throw new RuntimeException("!E0006: It is not allowed that adView is null");
        }
        
        if (layout.getContext() == null) {
            throw new RuntimeException("!E0007: AdView must take android.os.Context: adView.getContext is null");
        }

        if (message == null) {
            throw new RuntimeException("!E0008: Message of the live-update is null");
        }
        
        // The BannerRenderer receives both the layout's context and the layout it draws into.
        renderer = new BannerRenderer(layout.getContext(), layout);
    }

    /**
     * 자원들을 해제한다
     */
    protected void close() {
        // The null check covers Context-built instances and a repeated close.
        if (renderer != null) {
            renderer.close();
        }
        
        // for GC
        renderer = null;
    }
    
    /**
     * Host App에서 ADSampleActivity.onWindowFocusChanged(boolean) ADSampleActivity.onWindowFocusChanged(boolean)을 override
     * 실행되는 window와 associate된다
     * @param hasWindowFocus 현재 window가 focus를 가졌는지 아닌지
     * @see android.app.Activity#onWindowFocusChanged(boolean) android.app.Activity.onWindowFocusChanged(boolean).
     */
    protected void onWindowFocusChanged(boolean hasWindowFocus) {

    }

    /**
     * Host App에서 (Activity).onWindowVisibilityChanged(int) ADSampleActivity.onWindowVisibilityChanged(int)를 override
     * 실행되는 window-visibility가 변환될때 call된다
     * @param visibility 실행되는 visibility(come visible or hide)를 지시하는 값. for example: {@link android.view.View#VISIBLE View.VISIBLE}
     * or {@link android.view.View#GONE View.GONE}.
     */
    protected void onWindowVisibilityChanged(int visibility) {
        
    }

    /**
     * Host App에서 AdView.onFocusChanged ADSampleActivity.onFocusChanged를 override
     * 이 View(Host에 attached된)가 자신의 focus state를 변경키시면 실행된다
     * @param gainFocus 현재 View가 focus를 얻었는지 여부를 명시한다
     * @param direction 이전에 focus를 가져온(가졌던 View) 방향
     * @param previouslyFocusedRect 이전 View에서 사용한 Rect.
     */
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        
    }

    /**
     * Host App에서 (Activity).onSizeChanged ADSampleActivity.onSizeChanged를 override
     * 현재 View의 size가 새롭게 할당된다.
     * @param w 새롭게 할당된 너비
     * @param h 새롭게 할당된 높이
     * @param oldw Your old width before the change
     * @param oldh Your old height before the change
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        
    }

    /**
     * Host App에서 (Activity).onTouchEvent(MotionEvent) ADSampleActivity.onTouchEvent(MotionEvent)을 override
     * 스크린이 touch될때 호출된다
     */
    protected boolean onTouchEvent() {

        // Returning false leaves the touch as not consumed.
        return false;
    }

    /**
     * Host App에서 (Activity).onKeyDown(int, KeyEvent) ADSampleActivity.onKeyDown(int, KeyEvent)을 override
     * 키가 DOWN되는 동안 호출됨
     * @param keyCode XML의 layout파일과 KeyEvent class의 KEYCODE_ 상수로 매핑되는 코드
     * @param event KeyEvent는 key을 설명한다
     * @return true는 항상 적용되며 false는 들어온 키 행동을 지시하지 않는다. 만약 명확하게 이 키이벤트를 handle하지 않으면 system에서 기본 처리를 처리한다
     * @see android.view.KeyEvent android.view.KeyEvent
     */
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        
        return false;
    }

    /**
     * Host App에서 (Activity).onKeyUp(int, KeyEvent) ADSampleActivity.onKeyUp(int, KeyEvent)을 override
     * 키가 up 될때만 실행
     * @param keyCode KEYCODE_ style의 상수로 케에넝 매핑될때 XML의 레이아웃 파일로 부터 읽어오는 코드
     * @param event KeyEvent는 key을 설명한다
     * @return true은 항상 수행되며 false는 들어온 키에대해 아무런 처리도 되지않으며 system에서 기본 처리를 한다
     */
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        
        return false;
    }

    
    /**
     * AdView가 생성될때 호출됨
     * Default목적의 배너(요청하려는 광고나 에러가 발생했을때 default) 또는, 요청하려고 한는 광고가 없는 경우에 호출되어진다.
     */
    protected Integer renderHouseBandBanner() {
        
        // With no renderer, nothing is drawn. The returned 0 is constant, and the hook ignores it.
        if (renderer != null) {
            renderer.renderHouseBanner();
        }
        
        return 0;
    }
    
    protected boolean requestNew() {
        // The result only says whether a renderer exists; no request is made here.
        if (renderer == null) {

            return false;
        }

        return true;
    }
    
    /**
     * Both branches return false, whatever the arguments.
     */
    public Boolean setURLsForDev(String requestUrl, String downloadUrl, int expireTime) {
        if (renderer == null) {
            return false;
        }

        return false;
    }


    //Full Page Banner를 표시한다.
    protected void showFull() {
        // SCREEN_UNSPECIFIED is 2.
        showFull(AdHookRenderManager.SCREEN_UNSPECIFIED);
    }
    
    protected void showFull(int screenOrientation) {

        Context context = this.context;
        
        // Instances built from a layout have a null context, so no popup is started.
        if (context != null) {
            Intent intent = new Intent(context, AdPopupView.class);

            Bundle extras = new Bundle();

            // The popup type travels as its position in PopupType, so the receiving side must read
            // it in the same enum order. Reordering the enum changes the number sent.
            extras.putInt("PopupType", PopupType.FullPageBanner.ordinal());
            // The orientation is passed through unchecked as the raw value: 0 landscape, 1
            // portrait, 2 unspecified.
            extras.putInt("screen-orientation", screenOrientation);

            intent.putExtras(extras);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
            // Context such as the Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

        }
    }
}
