/*
 * Holds loaded banner bitmaps keyed by the path they came from, in one shared instance, and frees
 * them on request.
 */
package com.weldano.tad.sdk;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the banner bitmaps the SDK has loaded, by path. Their loaders are not in this build.
 */
public final class BannerManager {

    private static final BannerManager instance = new BannerManager();
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static BannerManager getInstance() {
        return instance;
    }

    /** Recycles and forgets the bitmap loaded from path; with null, all of them. */
    public synchronized void releaseBitmap(String path) {
        // Walks the entries with an explicit iterator so matches can be removed mid-loop without a
        // ConcurrentModificationException; a null path matches every entry, so the map ends empty.
        Iterator<Map.Entry<String, Bitmap>> entries = bitmaps.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Bitmap> entry = entries.next();
            if (path == null || path.equals(entry.getKey())) {
                entry.getValue().recycle();
                entries.remove();
            }
        }
    }
}
