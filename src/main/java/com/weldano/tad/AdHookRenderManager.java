/*
 * Hands AdView and host events to one of two ad renderers, chosen when the manager is built. One
 * is the built-in AdRenderManager. The other is a class of the same name loaded from a downloaded
 * APK through DexClassLoader and called by reflection. The renderManager field holds the built-in
 * renderer. When it is null, every dispatch goes through invokeRemote or invokeRemoteBoolean to
 * rendererInstance instead. The static sdkRefCounts table counts the live managers per APK path.
 * close() decrements that count and, once it reaches zero, deletes an APK that ApkStore no longer
 * reports as current. After close(), enabled is false and the dispatch methods drop events.
 */
package com.weldano.tad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldano.tad.sdk.Logger;

import com.weldano.tad.sdk.update.ApkStore;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * AdRenderManager의 체계적인 확장을 위해 제공되는 중간 패키지를 wrapping한다.<BR>
 * Main work is to control hook. 
 */
public class AdHookRenderManager {

    /**
     * Screen is for landscape viewing.
     */
    public static final int SCREEN_LANDSCAPE = 0;
    
    /**
     * Screen is for portrait viewing.
     */
    public static final int SCREEN_PORTAIT = 1;
    
    /**
     * Screen orientation is decided by the system.
     */
    public static final int SCREEN_UNSPECIFIED = 2;
    
    // APK 경로별로 사용 중인 AdHookRenderManager의 수
    private static final Hashtable sdkRefCounts = new Hashtable();

    /**
     * Set only when a renderer was actually loaded from an APK. It is the key that close() uses to
     * decrement sdkRefCounts.
     */
    private String apkPath;

    // Context 생성자로 만들어진 경우 true이다
    private Boolean initialized = false;
    /**
     * Held only by the Context constructor. close() falls back to it when no layout was attached.
     */
    private Context context = null;
    
    
    /**
     * Set by attachLayout. close() takes its context, in preference to the context field, when
     * checking the current APK path.
     */
    RelativeLayout layout = null;
    
    /**
     * When non-null, every dispatch calls this built-in renderer directly. When null, calls go by
     * reflection to rendererInstance, or are logged and dropped if nothing was loaded.
     */
    AdRenderManager renderManager = null;

    /**
     * Becomes true once the APK class and its instance exist. Any reflective failure resets it to
     * false, and later remote calls then return false without trying.
     */
    boolean rendererLoaded = false;
    /**
     * This Class comes from the APK's own class loader, so it is distinct from the compiled
     * AdRenderManager and can be reached only by reflection.
     */
    private Class rendererClass;
    private Object rendererInstance;
    
    // live-update Message를 만드는 Handler
    private final Handler handler = new AdHookHandler(this);

    /**
     * close() 이후 false가 되어 더 이상 renderer로 전달하지 않는다.
     */
    boolean enabled = true;


    /**
     * Nothing is loaded and renderManager stays null, so every dispatch ends in invokeRemote,
     * which logs and returns false. initialized stays false, so showFull throws.
     */
    public AdHookRenderManager() {
    }


    /** 
     * Activity와 함께 동작 시킨다.<BR>
     * @param context
     */
    public AdHookRenderManager(Context context) {
        // Builds a manager for the full page banner. It sets initialized, which showFull requires
        // and which makes setURLsForDev refuse.
        boolean localLoaded = false;
        this.context = context;
        initialized = true;

        // When ApkStore asks for the built-in renderer, no APK is touched and sdkRefCounts is left
        // unchanged.
        if (ApkStore.getInstance().useBuiltIn(context)) {
            localLoaded = true;
            
        } else {
            // This local shadows the apkPath field. The field is assigned only after a successful
            // load.
            String apkPath = ApkStore.getInstance().getApkPath(context);
            String optimizedDirectory = context.getCacheDir().getAbsolutePath();
            
            if (new File(apkPath).exists()) {
                // loadRenderer returns true on failure, so the negation means success: the loaded
                // renderer serves and the built-in one is skipped. A failed load falls through to
                // the built-in renderer.
                if (!loadRenderer(apkPath, optimizedDirectory, new Class[] { Context.class }, new Object[] { this.context })) {
                    localLoaded = false;
                    // close() releases this APK by its path and count
                    this.apkPath = apkPath;
                    // For example, the first manager on a path finds null and stores 1, and a
                    // second manager on the same path stores 2.
                    Integer count = (Integer) AdHookRenderManager.sdkRefCounts.get(apkPath);
                    AdHookRenderManager.sdkRefCounts.put(apkPath, count == null ? 1 : count + 1);
                    
                } else {
                    localLoaded = true;
                }
            } else {
                // With no APK on disk, the built-in renderer is used.
                localLoaded = true;
            }
        }
        
        if (localLoaded) {
            // A built-in renderer that already exists is kept, not rebuilt.
            if (renderManager == null) {
                // ApkStore.prepare is called before the built-in renderer is constructed.
                ApkStore.getInstance().prepare(this.context);
                renderManager = new AdRenderManager(this.context);
            }
            
        } else {
            // Keeping this null routes every later call through reflection to the loaded instance.
            renderManager = null;
        }
    }
    
    
    /**
     * AdView의 layout에 연결하여 동작시킨다.
     * @param layout
     */
    public AdHookRenderManager(RelativeLayout layout) {
        // Builds a banner manager bound to an AdView. initialized stays false, so showFull is not
        // allowed.
        attachLayout(layout);
    }
    
    /**
     * renderer의 종류에 따라서 분기한다.
     * @param layout
     */
    private void attachLayout(RelativeLayout layout) {
        // A what=1 Message from this manager's handler goes to whichever renderer is constructed.
        // When a renderer already exists, it is not used.
        Message message = this.handler.obtainMessage(1);
        boolean localLoaded = false;
        Context context = layout.getContext();
        
        // Reset on every attach, so a layout-bound manager never counts as initialized.
        initialized = false;
        this.layout = layout;

        if (ApkStore.getInstance().useBuiltIn(context)) {
            localLoaded = true;

        } else {
            String apkPath = ApkStore.getInstance().getApkPath(context);
            String optimizedDirectory = context.getCacheDir().getAbsolutePath();
            
            // Optimized dex output goes into a named subdirectory of the cache dir, created here
            // first. The Context constructor uses the cache dir itself.
            String dexDirName = ApkStore.getInstance().getDexDirName(context);
            
            optimizedDirectory += "/" + dexDirName;
            new File(optimizedDirectory).mkdirs();

            // check if APK is exists
            if (!new File(apkPath).exists()) {
            	localLoaded = true;
                
            } else {
                // APK is exists
                boolean loadedBefore = rendererLoaded;
                // loadedBefore is captured first because loadRenderer reports success at once when
                // a renderer is already loaded. Without that check, a reattach would add a second
                // reference for the same manager.
                if (loadRenderer(apkPath, optimizedDirectory, new Class[] { RelativeLayout.class, Message.class }, new Object[] { this.layout, message })) {
                    localLoaded = true;
                    
                } else if (!loadedBefore) {
                    // counted once per manager: a reattach keeps the renderer already loaded
                    this.apkPath = apkPath;
                    
                    // For example, an absent key gets 1, and a path already at 1 becomes 2.
                    if (AdHookRenderManager.sdkRefCounts.containsKey(this.apkPath)) {
                        Integer count = (Integer) AdHookRenderManager.sdkRefCounts.get(this.apkPath);
                        AdHookRenderManager.sdkRefCounts.put(this.apkPath, count + 1);
                        
                    } else {
                        AdHookRenderManager.sdkRefCounts.put(this.apkPath, new Integer(1));
                    }
                }
            }
            
        }
        
        if (localLoaded) {
            // On a reattach, an existing built-in renderer is kept and keeps the layout it was
            // built with.
            if (renderManager == null) {
                ApkStore.getInstance().prepare(this.layout.getContext());
                renderManager = new AdRenderManager(this.layout, message);
            }
            
        } else {
            renderManager = null;
        }
    }

    /**
     * Rebinds the manager to a new layout. Renderers that are already loaded or built are kept, so
     * they are neither rebuilt nor counted again.
     */
    static void reattach(AdHookRenderManager manager, RelativeLayout layout) {
        manager.attachLayout(layout);
    }

    /**
     * APK에서 AdRenderManager를 읽어 생성한다. 실패한 경우 true를 반환한다.
     * @param paramTypes
     */
    @SuppressWarnings("unchecked")
    private boolean loadRenderer(String apkPath, String optimizeDirectory, Class[] paramTypes, Object[] params) {
        // Starts as true, so the method returns true on failure and false on success.
        boolean fail = true;
        
        // An already loaded renderer counts as success without creating a second class loader.
        if (rendererLoaded) {
            fail = false; 
            
        } else {
            // The class is loaded by AdRenderManager's fully qualified name. The parent is the
            // system class loader, which does not see the app's classes, so the APK's own copy is
            // resolved.
            String className = AdRenderManager.class.getName();
            ClassLoader dexClassLoader = new DexClassLoader(apkPath, optimizeDirectory, null, ClassLoader.getSystemClassLoader());
            
            try {
                rendererClass = dexClassLoader.loadClass(className); 
                // paramTypes picks the constructor: (Context) from the Context constructor, or
                // (RelativeLayout, Message) from attachLayout.
                rendererInstance = rendererClass.getConstructor(paramTypes).newInstance(params);
                
                fail = false;
                rendererLoaded = true;
                
            } catch (Exception exception) {
                rendererLoaded = false;
                Logger.error("!E0014: Must reinstall the latest version: SDK stop working; ", exception);
            }
        }
        
        return fail;
    }
    
    /**
     * 읽어 온 renderer의 method를 호출한다.
     * @param methodName
     * @param paramTypes
     * @param params
     */
    @SuppressWarnings("unchecked")
    private boolean invokeRemote(String methodName, Class[] paramTypes, Object[] params) {
        // Whatever the remote method returns is discarded. The boolean only says whether the call
        // went through.
        try {
            if (rendererLoaded == false) {
                Logger.debug("E0010: Must reinstall the latest version: SDK stop working(" + this + ")- " + methodName);
                return false;
            }
            
            // getDeclaredMethod finds any method declared on the class itself regardless of
            // access, which is why setAccessible is needed for protected ones. Parameter types
            // must match exactly, for example int.class for an int.
            Method method = rendererClass.getDeclaredMethod(methodName, paramTypes);
            
            if (method != null) {
                method.setAccessible(true);
                method.invoke(rendererInstance, params);
                return true;
            }
            
        } catch (Exception exception) {
            // A single failure disables all later remote calls on this manager; they are logged
            // and return false.
            rendererLoaded = false;
            Logger.error("!E0013: Must reinstall the latest version: SDK stop working; ", exception);
        }
        
        return false;
    }

    /**
     * In both branches the result of requestNew is ignored.
     */
    static void requestNew(AdHookRenderManager manager) {
        if (manager.renderManager != null) {
            Logger.debug("%default.requestNew");
            manager.renderManager.requestNew();

        } else {
            Logger.debug("%invoke.requestNew");
            manager.invokeRemote("requestNew", new Class[] { }, new Object[] { });
        }
    }
    
    /**
     * Returns the remote method's Boolean result. It returns false when nothing is loaded, when
     * the result is null or not a Boolean, or when the call throws.
     */
    @SuppressWarnings("unchecked")
    private boolean invokeRemoteBoolean(String methodName, Class[] paramTypes, Object[] params) {
        try {
            if (rendererLoaded == false) {
                Logger.warn("!E0009: Must reinstall the latest version: SDK stop working; ");
                return false;
            }
            
            Method method = rendererClass.getDeclaredMethod(methodName, paramTypes);
            
            if (method != null) {
                method.setAccessible(true);
                Object o = method.invoke(rendererInstance, params);
                
                if (o != null) {
                    if (o instanceof Boolean) {
                        return (Boolean) o;
                    }
                }
            }
            
        } catch (Exception exception) {
            rendererLoaded = false;
            Logger.error("!E0012: Must reinstall the latest version: SDK stop working; ", exception);
        }
        
        return false;
    }
    
    /**
     * House Band Banner를 동작시킨다.
     */
    protected final void renderBanner() {
       // Unlike the dispatch methods, this does not check enabled.
       if (this.renderManager != null) {
           Logger.debug("%default.renderHouseBandBanner");
           renderManager.renderHouseBandBanner();

        } else {
            this.invokeRemote("renderHouseBandBanner", new Class[] { }, new Object[] { });
            Logger.debug("%invoke.renderDefaultBandBanner");
        }
    }    
    
    /**
     * {@link AdView}의 Visibility 변경에 대한 설정.
     * @param visibility
     */
    protected final void dispatchWindowVisibility(int visibility) {
        // enabled is cleared by close(), so events that arrive after close are dropped.
        if (enabled) {
            if (this.renderManager != null) {
                this.renderManager.onWindowVisibilityChanged(visibility);

            } else {
                // The int is boxed into the Object array, and reflection unboxes it for the
                // int.class parameter.
                this.invokeRemote("onWindowVisibilityChanged", new Class[] { int.class }, new Object[] { visibility });
            }
        }
    }
    
    /**
     * {@link AdView}의 Size에 대한 설정.<BR>
     * @param w 현재 너비
     * @param h 현재 높이
     * @param oldw 과거 너비
     * @param oldh 과저 높이
     */
    protected final void dispatchSizeChanged(int w, int h, int oldw, int oldh) {
        if (enabled) {
            if (this.renderManager != null) {
                this.renderManager.onSizeChanged(w, h, oldw, oldh);

            } else {
                this.invokeRemote("onSizeChanged", new Class[] { int.class, int.class, int.class, int.class }, new Object[] { w, h, oldw, oldh });
            }
        }  
    }
    
    /**
     * {@link AdView}의 WindowFocus에 대한 설정.<BR>
     * @param hasWindowFocus true일경우 Focus가 획득된다.
     */
    protected final void dispatchWindowFocus(boolean hasWindowFocus) {
        if (enabled) {
            if (this.renderManager != null) {
                renderManager.onWindowFocusChanged(hasWindowFocus);

            } else {
                this.invokeRemote("onWindowFocusChanged", new Class[] { boolean.class }, new Object[] { hasWindowFocus });
            }
        }   
    }
    
    /**
     * {@link AdView}의 Focus변경에 대한 설정.
     * @param gainFocus
     * @param direction
     * @param previouslyFocusedRect
     * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect) android.view.View#onFocusChanged(boolean, int, android.graphics.Rect) 
     */
    protected final void dispatchFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect ) {
        if (enabled) {
            if (this.renderManager != null) {
                renderManager.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

            } else {
                // previouslyFocusedRect may be null. A null element in the Object array is
                // accepted for a reference parameter.
                this.invokeRemote("onFocusChanged", new Class[] { boolean.class, int.class, Rect.class }, new Object[] { gainFocus, direction, previouslyFocusedRect });
            }
        }        
    }
    
    /**
     * {@link AdView}의 KeyDown에 대한 설정. 즉 키가 눌렸을때 동작하는 옵션
     * @param keyCode
     * @param event
     * @see android.view.View#onKeyDown(int, android.view.KeyEvent) android.view.View#onKeyDown(int, android.view.KeyEvent)
     */
    protected final boolean dispatchKeyDown(int keyCode, KeyEvent event ) {
        if (enabled) {
            if (this.renderManager != null) {
                // AdView discards this value and returns its superclass's result.
                return renderManager.onKeyDown(keyCode, event);

            } else {
                return this.invokeRemoteBoolean("onKeyDown", new Class[] { int.class , KeyEvent.class }, new Object[] { keyCode, event });
            }
        }  
        
        // After close(), key events are never reported as handled.
        return false;
    }

    /**
     * {@link AdView}의 KeyUp에 대한 설정 즉 키를 놓았을때 동작하는 옵션
     * @param keyCode
     * @param event
     * @see android.view.View#onKeyUp(int, android.view.KeyEvent) android.view.View#onKeyUp(int, android.view.KeyEvent)
     */
    protected final boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        if (enabled) {
            if (this.renderManager != null) {
                return renderManager.onKeyUp(keyCode, event);

            } else {
                return this.invokeRemoteBoolean("onKeyUp", new Class[] { int.class , KeyEvent.class }, new Object[] { keyCode, event });
            }
        }  
        
        return false;
    }
    
    /**
     * {@link AdView}의 TouchEvent에 대한 설정 즉 화면을 누르면 동작하는 옵션
     * @see android.view.View#onTouchEvent(android.view.MotionEvent) android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    protected final boolean dispatchTouchEvent() {
        // Only the fact of a touch is forwarded; the MotionEvent is not passed on.
        if (enabled) {
            if (this.renderManager != null) {
                return renderManager.onTouchEvent();

            } else {
                return this.invokeRemoteBoolean("onTouchEvent", new Class[] {}, new Object[] {});
            }
        }  
        
        return false;
    }
    
    /**
     * {@link AdView}를 초기화 시킨다.
     */
    protected final void close() {
        // Because enabled is cleared at the end, a second close() does nothing, and the reference
        // count drops only once per manager.
        if (enabled) {
            if (renderManager != null) {
                renderManager.close();
                renderManager = null;
                Logger.debug("%default.close");

            } else {
                // The loaded renderer is asked to close itself before its references are dropped.
                this.invokeRemote("close", new Class[] { }, new Object[] { });
                
                // For example, with two managers on one APK, the first close stores 1. The second
                // reaches 0, runs the deletion check and removes the entry.
                int count = (Integer) sdkRefCounts.get(apkPath);
                count -= 1;
                
                if (count <= 0) {
                    RelativeLayout adView = this.layout;
                    // The attached layout's context is preferred. A Context-built manager uses its
                    // own context.
                    Context context = adView != null ? adView.getContext() : this.context;
                    // If ApkStore now reports a different path, the APK was replaced since
                    // loading, and the old file is deleted once its last user closes.
                    String currentAPKPath = ApkStore.getInstance().getApkPath(context);

                    // 현재 적용된 APK가 아닌 경우에만 삭제한다
                    if (!currentAPKPath.equals(apkPath)) {
                        try {
                            File f = new File(apkPath);
                            
                            if (f.exists()) {
                                f.delete();
                            }
                            
                        } catch (Throwable th) {
                            Logger.error("E0139:failed to delete apk file:" + th.getLocalizedMessage(), th);
                        }
                        
                        Logger.debug("@Hit R");
                    }
                    
                    // Removing the entry means a later load of the same path starts counting from
                    // 1 again.
                    sdkRefCounts.remove(apkPath);
                    
                } else {
                    sdkRefCounts.put(apkPath, count);
                }
                
                // for GC
                rendererClass = null;
                rendererInstance = null;
                
                Logger.debug("%invoke.close");
            }
            
            // Runs on both paths, and only once per manager because of the enabled guard.
            ApkStore.getInstance().release();
            enabled = false;
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////////
    // Compatibility
    //////////////////////////////////////////////////////////////////////////////
    

    public AdView createAdView(Context context) {
        // The new AdView builds its own AdHookRenderManager in its constructor, independent of
        // this one. It fills the parent's width and wraps its height.
        AdView adView = new AdView(context);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return adView;        
    }
    
    /**
     * Supplier의 개발환경에서 사용되는 것
     */
    public boolean setURLsForDev(String requestUrl, String downloadUrl, int expireTime) {
        boolean r = false;
        
        // Managers built from a Context refuse and return false without forwarding anything.
        if (initialized) {
            return false;

        } else if (this.renderManager != null) {
            r = this.renderManager.setURLsForDev(requestUrl, downloadUrl, expireTime);

        } else {
            // The remote result is not read, so this path always returns false.
            this.invokeRemote("setURLsForDev", 
                    new Class[] { String.class, String.class, Integer.class },
                    new Object[] { requestUrl, downloadUrl, expireTime });
            r = false;
        }
        
        return r;
    }
    
    
    /**
     * Full Page Banner를 표시한다.<BR>
     * ISHOWFull로 구분되어질 수 있다.
     * 전면에 출력되는 것이기 때문에 context는 Application 또는 AppContext.Activity
     * 
     */
    public void showFull() {
        // Uses SCREEN_UNSPECIFIED (2), leaving the orientation to the system.
        showFull(SCREEN_UNSPECIFIED);
    }
    
    /**
     * Full Page Banner를 표시한다.<BR>
     * ISHOWFull로 구분되어질 수 있다.
     * 전면에 출력되는 것이기 때문에 context는 Application 또는 AppContext.Activity
     * @param screenOrientation 0:Landscape,1:Portrait,2:unspecified
     */
    public void showFull(int screenOrientation) {
        // Only a manager built with the Context constructor passes this check. Layout-bound
        // managers throw.
        if (!initialized) {
            throw new RuntimeException("!E0011: Not be initialized to show the Full Page Banner");
        }
        
        if (this.renderManager != null) {
            Logger.debug("%default.ishowFull");
            // The built-in renderer launches the popup with the Context it was constructed with.
            this.renderManager.showFull(screenOrientation);
            
        } else {
            Logger.debug("%invoke.ishowFull");
            this.invokeRemote("showFull", 
                    new Class[] { int.class },
                    new Object[] { screenOrientation });
        }
    }
}
