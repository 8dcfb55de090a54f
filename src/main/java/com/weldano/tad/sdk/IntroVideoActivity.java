package com.weldano.tad.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.weldano.tad.sdk.activity.ActivityDelegate;
import com.weldano.tad.sdk.loader.ApkStore;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IntroVideoActivity extends Activity {

    private ActivityDelegate delegate = null;
    private boolean remoteLoaded;
    private Class remoteClass;
    private Object remoteInstance;
    
    private ActivityDelegate createDelegate() {
        return new com.weldano.tad.sdk.activity.AdVideoPlayerActivity(this);
    }

    private Object invokeRemote(String methodName, Class parameterTypes[], Object args[]) {
        try {
            Method method = remoteClass.getDeclaredMethod(methodName, parameterTypes);
            if(method != null) {
                return method.invoke(remoteInstance, args);
            }
        } catch (SecurityException e) {
            Logger.log(e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            Logger.log(e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.log(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Logger.log(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Logger.log(e.getMessage(), e);
        }

        return null;
    }

    private boolean loadRemote(String dexPath, String dexOptimizedDirectory,
            Class parameterTypes[], Object args[]) {
    	
    	boolean result = false;
    	String name = com.weldano.tad.sdk.activity.AdVideoPlayerActivity.class.getName();
    	ClassLoader classLoader = new DexClassLoader(dexPath, dexOptimizedDirectory, null, ClassLoader.getSystemClassLoader());
    	
        try {
        	Logger.log("*load set of classes");
        	remoteClass = classLoader.loadClass(name);
        	remoteInstance = remoteClass.getConstructor(parameterTypes).newInstance(args);
        	result = true;        	
        	
        } catch (Throwable e) {
        	Logger.log("!E0121: failed to load classes: " + e.getMessage(), e);
	    }
        
        return result;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ActivityDelegate newDelegate = null;
        boolean loadRemote = false;
        if (!ApkStore.getInstance().useLocalClasses(this)) {
            String apkPath = ApkStore.getInstance().getApkPath(this);
            String tmpDir = getCacheDir().getAbsolutePath();
            String tmpApkDirNew =  tmpDir + "/" + ApkStore.getInstance().getDexDirName(this);

            // 원격 로딩에 사용되는 디렉토리 생성 (만약 존재하지 않는다면...)
            if (new File(tmpApkDirNew).mkdirs()) {
                Logger.log("tmpApkPathNew:" + tmpApkDirNew);
            }

            File apkFile = new File(apkPath);
            if (apkFile.exists() && 
                    loadRemote(apkPath, tmpApkDirNew, new Class[] { Activity.class }, new Object[] { this })) {
                remoteLoaded = true;
                loadRemote = true;
            }
        }
                
        if (!loadRemote) {
            newDelegate = createDelegate();
        }
        delegate = newDelegate;

        if (remoteLoaded) {
            invokeRemote("onCreate", new Class[] { android.os.Bundle.class }, new Object[] { bundle });
        } else {
            delegate.onCreate(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        
        if (remoteLoaded) {
            invokeRemote("onDestroy", new Class[0], new Object[0]);
        } else {
            delegate.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return remoteLoaded ? Boolean.valueOf(String.valueOf(
                invokeRemote("onKeyDown", new Class[] { Integer.TYPE, android.view.KeyEvent.class }, new Object[] {
                        Integer.valueOf(keyCode), event
                }))).booleanValue() : delegate.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return remoteLoaded ? Boolean.valueOf(String.valueOf(
                invokeRemote("onKeyUp", new Class[] { Integer.TYPE, android.view.KeyEvent.class }, new Object[] {
                        Integer.valueOf(keyCode), event
                }))).booleanValue() : delegate.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (remoteLoaded) {
            invokeRemote("onPause", new Class[0], new Object[0]);
        } else {
        	delegate.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (remoteLoaded) {
            invokeRemote("onResume", new Class[0], new Object[0]);
        } else {
        	delegate.onResume();
        }
    }

    @Override
    protected void onStop() {
        if (remoteLoaded) {
            invokeRemote("onStop", new Class[0], new Object[0]);
        } else {
        	delegate.onStop();
        }

        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return remoteLoaded ? Boolean.valueOf(String.valueOf(
                invokeRemote("onTouchEvent", new Class[] { android.view.MotionEvent.class }, new Object[] { event })
                        )).booleanValue() : delegate.onTouchEvent(event);
    }
}
