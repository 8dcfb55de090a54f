/*
 * Locates the downloaded SDK update file in the app's files directory; whether it exists decides
 * between it and the local classes.
 */
package com.weldano.tad.sdk.loader;

import android.content.Context;

import java.io.File;

/**
 * Where a downloaded update of the SDK's classes would lie. The download is the ad service's part;
 * with no update there, the local classes run.
 */
public final class ApkStore {

    private static final ApkStore instance = new ApkStore();

    public static ApkStore getInstance() {
        return instance;
    }

    public String getApkPath(Context context) {
        return new File(context.getFilesDir(), "tad/update.apk").getPath();
    }

    public boolean useLocalClasses(Context context) {
        return !new File(getApkPath(context)).exists();
    }

    /** A directory name for the optimized classes, new for each update. */
    public String getDexDirName(Context context) {
        // lastModified changes whenever the file is replaced, so each update gets its own
        // directory; a missing file gives 0, so the name is dex0.
        return "dex" + new File(getApkPath(context)).lastModified();
    }
}
