/*
 * Wraps a banner as a RelativeLayout and forwards every AdBannerContract call to bannerListener,
 * doing nothing or returning null while it is unset. Detaching from the window calls
 * BannerManager.release with null.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldano.tad.sdk.AdType;
import com.weldano.tad.sdk.BannerManager;

public class BannerBarRelativeLayout extends RelativeLayout implements AdBannerContract {
    AdBannerContract bannerListener;

    public BannerBarRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public final AdType getAdType() {
        return bannerListener != null ? bannerListener.getAdType() : null;
    }

    @Override
    public final void setInterval(int interval) {
        if (bannerListener != null)
            bannerListener.setInterval(interval);
    }

    @Override
    public final void onSelected(View view, int count) {
        if (bannerListener != null)
            bannerListener.onSelected(view, count);
    }

    @Override
    public final void refresh() {
        if (bannerListener != null)
            bannerListener.refresh();
    }

    @Override
    public void onDetachedFromWindow() {
        BannerManager.getInstance().release(null);
        super.onDetachedFromWindow();
    }
}
