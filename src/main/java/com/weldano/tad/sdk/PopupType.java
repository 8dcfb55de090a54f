/*
 * Maps a stored ordinal back to its popup kind; values outside 0 to 2 throw
 * ArrayIndexOutOfBoundsException.
 */
package com.weldano.tad.sdk;

/**
 * The kinds of popup AdPopupView shows; the intent's "PopupType" extra holds the ordinal.
 */
public enum PopupType {
    FullPageBanner, ImagePopup, WebPopup;

    public static PopupType fromInt(int value) {
        return values()[value];
    }
}
