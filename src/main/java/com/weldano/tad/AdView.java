/*
 * Ad banner view that builds an AdHookRenderManager bound to itself when constructed and asks it
 * to draw the house banner at once. Window, size, focus, key and touch callbacks are passed to the
 * manager first and then to the RelativeLayout implementation. The manager's return values are
 * ignored, so handling is decided by the superclass. Detaching from the window closes the manager,
 * after which it drops every forwarded event.
 */
package com.weldano.tad;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 이 클래스는 Host에 광고 뷰를 추가하기 위해 R.layout와 함께 사용되어진다.<BR>
 * AdView rootView = (AdView) findViewById(R.id.adView_1);<BR>
 */
public class AdView extends RelativeLayout {

    // hook manager
    private AdHookRenderManager hookManager;


    /**
     * All three constructors end in initialize, so views created in code and views inflated from
     * XML both get a hook manager.
     */
    public AdView(Context context) {
        super(context);

        initialize();
    }
    
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    /**
     * Hook Manager가 초기화되어지고, Banner를 실행(공개하는) 부분이다.
     */
    private void initialize() {
        // Default setup
        setPadding(0, 0, 0, 0);

        // Being focusable and clickable lets the view receive the key and touch callbacks it
        // forwards below.
        setFocusable(true);
        setClickable(true);
        // With FOCUS_AFTER_DESCENDANTS, child views are offered focus before the AdView itself.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // The layout constructor runs during view construction, before the view has a parent or a
        // window. The manager is therefore not initialized, and showFull would throw on it.
        hookManager = new AdHookRenderManager(this);
        hookManager.renderBanner();
    }

    /**
     * Host 안에서 (Activity).onDetachedFromWindow override시 AdView.onDetachedFromWindow실행
     * View가 Host의 Window로 부터 detach 될때 실행
     */
    @Override
    protected void onDetachedFromWindow() {
        // The manager is closed but not replaced, so if the same view is attached again, nothing
        // more is forwarded.
        if (hookManager != null) {
            hookManager.close();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (hookManager != null) {
            // The manager sees the event before the superclass does. After close() the manager
            // ignores it.
            hookManager.dispatchWindowVisibility(visibility);
        }

        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * View가 새롭게 size를 할당 받았을때 호출
     * @param w Host안의 새롭게 할당된 현재 너비(px단위)
     * @param h Host안의 새롭게 할당된 현재 높이(px단위)
     * @param oldw 변경전 너비(px단위)
     * @param oldh 변경전 높이(px단위)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (hookManager != null) {
            hookManager.dispatchSizeChanged(w, h, oldw, oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Host App에서 (Activity).onWindowFocusChanged ADSampleActivity.onWindowFocusChanged를 override
     * 현재 윈도우의 focus변경시 호출된다.
     * @param hasWindowFocus 현재윈도우가 focus를 가질경우 true
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        if (hookManager != null) {
            hookManager.dispatchWindowFocus(hasWindowFocus);
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Host App에서 (Activity).onTouchEvent ADSampleActivity.onTouchEvent를 overrid
     * screen이 touch 될때 call된다.
     * @param e The motion event.
     * @return handle 될경우 true그렇지 않을 경우 false
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (hookManager != null) {
            // The manager's result is discarded; the superclass alone decides whether the touch is
            // handled.
            hookManager.dispatchTouchEvent();
        }

        return super.onTouchEvent(e);
    }

    /**
     * Host App에서 (Activity).onFocusChanged ADSampleActivity.onFocusChanged를 override
     * 현재 View의 Focus가 변경될때 호출됨
     * @param gainFocus 현재 View가 focus를 가질시 ture
     * @param direction 전에 focus를 가지고 있는(있었던) View의 방향
     * @param previouslyFocusedRect 전에 포커스된 View의 영역
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

        if (hookManager != null) {
            hookManager.dispatchFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Host App에서 (Activity).onKeyDown ADSampleActivity.onKeyDown를 override
     * 키가 눌린동안 호출해야함
     * @param keyCode XML의 layout파일호 매핑되는 키 코드와 KEYCODE_ style 상수는 다음을 따른다. android.view.KeyEvent
     * @param event KeyEvent는 해당 키를 설명한다.
     * @return 항상 처리되며 false는 들어온 key에 대해 처리되지 않으며 system이 처리한다.
     * @see android.view.KeyEvent android.view.KeyEvent
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (hookManager != null) {
            // As with touches, the manager's answer is ignored and the superclass's result is
            // returned.
            hookManager.dispatchKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Host App에서 (Activity).onKeyUp ADSampleActivity.onKeyUp를 override
     * 키가 up 될때 호출
     * @param keyCode XML의 layout파일호 매핑되는 키 코드와 KEYCODE_ style 상수는 다음을 따른다. android.view.KeyEvent
     * @param event KeyEvent는 해당 키를 설명한다.
     * @return 항상 처리되며 false는 들어온 key에 대해 처리되지 않으며 system이 처리한다.
     * @see android.view.KeyEvent android.view.KeyEvent
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (hookManager != null) {
            hookManager.dispatchKeyUp(keyCode, event);
        }
        
        return super.onKeyUp(keyCode, event);
    }




}
