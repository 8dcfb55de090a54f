package com.weldano.tad.sdk;

/**
 * What a full page offers the views that show its ad.
 */
public interface ViewListener {

    /** Closes the page. */
    void finish();
}
