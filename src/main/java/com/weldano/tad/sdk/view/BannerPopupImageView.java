/*
 * Shows a popup image ad that holds a small and a large bitmap and switches between them.
 * setBitmaps picks one by screen orientation, and onSizeChanged later picks the one whose width is
 * closer to the view's. Clicks report orientation and the click to the AdEventListener, then go on
 * to the extra click listener. scheduleHide posts a PopupHideTask after the display duration, and
 * detaching recycles both bitmaps through BannerManager.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.weldano.tad.sdk.AdInfo;
import com.weldano.tad.sdk.AdType;
import com.weldano.tad.sdk.BannerManager;
import com.weldano.tad.sdk.listener.AdEventListener;

public class BannerPopupImageView extends ImageView
implements View.OnClickListener, AdBannerContract
{

    private Bitmap smallBitmap, largeBitmap;
    /**
     * True while the small bitmap is shown; onClick reports that as orientation 1.
     */
    private boolean useSmallBitmap;
    /**
     * Bound to the Looper of the thread that builds the view, so the hide task runs there.
     */
    private Handler handler = new Handler();
    private int displayDuration;

    private AdEventListener listener;
    private AdType ad;
    View.OnClickListener clickListener;

    /**
     * BannerPopupImageView constructor.
     * 
     * @param context Instance of activity
     * @param adInfo Instance of AdInfo
     * @param clickListener Callback of an ad click event
     * @param listener Instance of AdEventListener
     */
    public BannerPopupImageView(Context context, AdInfo adInfo, OnClickListener clickListener,
            AdEventListener listener) {
        super(context);
        this.clickListener = clickListener;
        this.listener = listener;
        setScaleType(ScaleType.CENTER);
        setPadding(0, 0, 0, 0);
        setOnClickListener(this);

        if (adInfo != null) {
            ad = adInfo.getAdType();
            // One second is added: 5 display seconds give 6000 ms.
            setDisplayDuration((adInfo.getDisplaySeconds() + 1) * 1000);
        }
    }

    @Override
    public final AdType getAd() {
        return ad;
    }

    @Override
    public final void setDisplayDuration(int durationMilliSeconds) {
        displayDuration = durationMilliSeconds;
    }

    /**
     * Two nulls clear the fields without touching the shown image. Portrait always shows the small
     * bitmap, even a null one; landscape prefers the large bitmap and falls back to the small one.
     */
    protected final void setBitmaps(Bitmap small, Bitmap large) {
        if (small == null && large == null) {
            smallBitmap = largeBitmap = null;
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;

        switch (isPortrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE) {
            default:
                if (large != null) {
                    setImageBitmap(large);
                    useSmallBitmap = false;
                } else {
                    setImageBitmap(small);
                    useSmallBitmap = true;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setImageBitmap(small);
                useSmallBitmap = true;
                break;
        }
        setScaleType(ScaleType.CENTER);
        smallBitmap = small;
        largeBitmap = large;
    }

    @Override
    public final void onParentChanged(View newParent, int visibility) {
        // Nothing to do
    }

    @Override
    public final void restartTimer() {
        // Nothing to do
    }

    protected final void scheduleHide() {
        handler.postDelayed(new PopupHideTask(this), displayDuration);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (useSmallBitmap) {
                listener.setOrientation(1);
            } else {
                listener.setOrientation(0);
            }
            listener.onAdClicked();
        }
        if (this.clickListener != null) {
            // The extra listener receives null rather than this view.
            clickListener.onClick(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        setImageDrawable(null);
        BannerManager.getInstance().recycleBitmap(smallBitmap);
        BannerManager.getInstance().recycleBitmap(largeBitmap);
        largeBitmap = smallBitmap = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {

        // With only one bitmap present, the view switches to it if the other one is currently
        // selected and the bitmap is not recycled.
        if (largeBitmap == null || smallBitmap == null) {

            if (largeBitmap != null && useSmallBitmap) {
                if (!largeBitmap.isRecycled()) {
                    setImageBitmap(largeBitmap);
                    useSmallBitmap = false;
                }
            }
            if (smallBitmap != null && !useSmallBitmap) {
                if (!smallBitmap.isRecycled()) {
                    setImageBitmap(smallBitmap);
                    useSmallBitmap = true;
                }
            }
        } else {
            // If either bitmap has been recycled, nothing is switched.
            if ((largeBitmap != null || smallBitmap != null) && (largeBitmap.isRecycled() || smallBitmap.isRecycled())) {
                return;
            }
            
            // With both present, the bitmap whose width is closer to the new view width wins and a
            // tie keeps the current one; for example w 720 with widths 480 and 960 gives 240 each,
            // so nothing changes.
            int diffSmall = Math.abs(w - smallBitmap.getWidth());
            int diffLarge = Math.abs(w - largeBitmap.getWidth());

            if (diffSmall < diffLarge && !useSmallBitmap) {
                setImageBitmap(smallBitmap);
                useSmallBitmap = true;
            } else if (diffSmall > diffLarge && useSmallBitmap) {
                setImageBitmap(largeBitmap);
                useSmallBitmap = false;
            }

            super.onSizeChanged(w, h, oldW, oldH);
        }
    }

}
