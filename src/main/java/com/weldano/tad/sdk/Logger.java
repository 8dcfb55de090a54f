/*
 * Writes the SDK's log lines under one tag; the debug switch is static, so until init runs only
 * warnings and errors are written.
 */
package com.weldano.tad.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log. Warnings and errors always go out; the rest only in a debuggable app, as init
 * finds it.
 */
public final class Logger {

    private static final String TAG = "T AD SDK";
    private static boolean debug;

    public static void init(Context context) {
        // Reads the app's debuggable flag from its ApplicationInfo; calling init again re-reads
        // it.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String message) {
        if (debug)
            Log.d(TAG, message);
    }

    public static void log(String message, Throwable throwable) {
        if (debug)
            Log.d(TAG, message, throwable);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
