package com.weldano.tad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.weldano.tad.sdk.activity.ActivityDelegate;
import com.weldano.tad.sdk.activity.FullPageActivity;
import com.weldano.tad.sdk.activity.PopupWebviewActivity;
import com.weldano.tad.sdk.loader.ApkStore;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public class AdPopupView extends Activity {

    private static int[] popupTypeOrdinals;
    private ActivityDelegate delegate = null;
    private static boolean firstRun = true;
    private boolean remoteLoaded;
    private Class remoteClass;
    private Object remoteInstance;

    private PopupType popupType;
    private boolean ticketGranted;
    private ActivityDelegate createDelegate(PopupType type) {
        ActivityDelegate activityDelegate;
        switch (getOrdinalMap()[type.ordinal()]) {
            case 1:
                activityDelegate = new PopupWebviewActivity(this);
                break;

            case 2:
                activityDelegate = new FullPageActivity(this);
                break;

            default:
                throw new RuntimeException();
        }
        return activityDelegate;
    }

    private Object invokeRemote(String methodName, Class parameterTypes[], Object args[]) {
        Object result = null;
        try {
            Logger.log((new StringBuilder("*invoke the method:")).append(methodName).toString());
            Method method = remoteClass.getDeclaredMethod(methodName, parameterTypes);
            if(method != null) {
                result = method.invoke(remoteInstance, args);
            }
        }

        catch (Throwable throwable) {
            Logger.log("!E0022: failed to invoke methods in AdPopupView", throwable);

        }
        return result;
    }

    private boolean loadRemote(PopupType type, String dexPath, String dexOptimizedDirectory,
            Class parameterTypes[], Object args[]) {

        ClassLoader classLoader = new DexClassLoader(dexPath, dexOptimizedDirectory, null, ClassLoader.getSystemClassLoader());
        String name;
        boolean result = false;
        switch (getOrdinalMap()[type.ordinal()]) {
            case 1:
                name = com.weldano.tad.sdk.activity.PopupWebviewActivity.class.getName();
                break;

            case 2:
                name = com.weldano.tad.sdk.activity.FullPageActivity.class.getName();
                break;

            default:
                throw new RuntimeException();
        }
        try {
            Logger.log("*load classes type=AdPopupView");
            remoteClass = classLoader.loadClass(name);
            remoteInstance = remoteClass.getConstructor(parameterTypes).newInstance(args);
            result = true;
        }

        catch (Throwable e) {
            Logger.log("!E0021: failed to load apk with AdPopupView", e);
        }
        return result;
    }

    private static int[] getOrdinalMap() {
        int[] ids;
        int[] cached = popupTypeOrdinals;
        if (cached != null) {
            ids = cached;
        } else {
            ids = new int[PopupType.values().length];
            try {
                ids[PopupType.FullPageBanner.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
                // Do nothing
            }
            try {
                ids[PopupType.ImagePopup.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
                // Do nothing
            }
            try {
                ids[PopupType.WebPopup.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
                // Do nothing
            }
            popupTypeOrdinals = ids;
        }
        return ids;
    }

    @Override
    public void finish() {
        if (ticketGranted)
            TicketCounter.getInstance().release(popupType);
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (remoteLoaded) {
            invokeRemote("onConfigurationChanged",
                    new Class[] { android.content.res.Configuration.class }, new Object[] { configuration });
        } else if(delegate != null){
        	delegate.onConfigurationChanged(configuration);
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        popupType = PopupType.fromInt(extras.getInt("PopupType"));
        Logger.log((new StringBuilder("$Popup Type:")).append(popupType).toString());
        ticketGranted = TicketCounter.getInstance().acquire(popupType);
        Logger.log((new StringBuilder("*TicketCounter:")).append(ticketGranted).toString());
        if (!ticketGranted) {
            finish();
        } else {
            if (firstRun) {
                Logger.init(this);
                firstRun = false;
            }
            PopupType type = popupType;
            ActivityDelegate newDelegate = null;

            if (ApkStore.getInstance().useLocalClasses(this)) {
                newDelegate = createDelegate(type);
            } else {
                String apkPath = ApkStore.getInstance().getApkPath(this);
                String tmpDir = getCacheDir().getAbsolutePath();

                File apkFile = new File(apkPath);
                if (apkFile.exists() && loadRemote(type, apkPath, tmpDir, new Class[] {
                        Activity.class
                }, new Object[] {
                    this
                })) {
                    remoteLoaded = true;
                }

                if (!remoteLoaded) {
                    newDelegate = createDelegate(type);
                }
            }
            delegate = newDelegate;

            if (remoteLoaded) {
                invokeRemote("onCreate", new Class[] { android.os.Bundle.class }, new Object[] { bundle });
            } else {
                delegate.onCreate(bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (remoteLoaded) {
            invokeRemote("onDestroy", new Class[0], new Object[0]);
        } else if(delegate != null){
        	delegate.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return remoteLoaded ? Boolean.valueOf(String.valueOf(
                invokeRemote("onKeyDown", new Class[] { Integer.TYPE, android.view.KeyEvent.class }, new Object[] {
                        Integer.valueOf(keyCode), event
                }))).booleanValue() : (delegate != null ? delegate.onKeyDown(keyCode, event) : false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return remoteLoaded ? Boolean.valueOf(String.valueOf(
                invokeRemote("onKeyUp", new Class[] { Integer.TYPE, android.view.KeyEvent.class }, new Object[] {
                        Integer.valueOf(keyCode), event
                }))).booleanValue() : (delegate != null ? delegate.onKeyUp(keyCode, event) : false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        if (remoteLoaded) {
            invokeRemote("onPause", new Class[0], new Object[0]);
        } else if(delegate != null){
        	delegate.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (remoteLoaded) {
            invokeRemote("onResume", new Class[0], new Object[0]);
        } else if(delegate != null){
        	delegate.onResume();
        }
    }

    @Override
    public void onStop() {
        if (remoteLoaded) {
            invokeRemote("onStop", new Class[0], new Object[0]);
        } else if(delegate != null){
        	delegate.onStop();
        }

        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return remoteLoaded ? Boolean.valueOf(String.valueOf(
                invokeRemote("onTouchEvent", new Class[] { android.view.MotionEvent.class }, new Object[] { event })
                        )).booleanValue() : (delegate != null ? delegate.onTouchEvent(event) : false);
    }
}
