/*
 * A bar-banner image built on BannerBarImageView that shows a bundled house banner picture.
 * Without refresh it keeps a 1-second duration and no click listener. With refresh it uses 60
 * seconds and enables refresh, and every restartTimer resets the duration to 60 seconds first.
 * loadBitmapImage loads the picture scaled to screen width, and onDetachedFromWindow recycles it.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.DisplayMetrics;

import com.weldano.tad.sdk.AdType;
import com.weldano.tad.sdk.BannerManager;
import com.weldano.tad.sdk.Logger;

import java.io.IOException;

public class HouseBarBannerImageView extends BannerBarImageView implements AdBannerContract
{

    private Bitmap bannerBitmap;

    /**
     * Shared setup: adType House, a 1000 ms duration, and clicks turned off by clearing the
     * listener.
     */
    private HouseBarBannerImageView(Context context, Message message) {
        super(context, message);
        adType = AdType.House;
        setDisplayDuration(1 * 1000);
        setOnClickListener(null);
    }

    /**
     * HouseBarBannerImageView constructor.
     * 
     * @param context - Instance of activity
     * @param message - BannerEvent message
     * @param noRefresh - true if ad auto refresh is disabled, false otherwise
     */
    public HouseBarBannerImageView(Context context, Message message, boolean noRefresh) {
        this(context, message);
        if (!noRefresh) {
            setDisplayDuration(60 * 1000);
            enableRefresh();
        }
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public final void restartTimer() {
        setDisplayDuration(60 * 1000);
        super.restartTimer();
    }

    protected final void loadBitmapImage() throws IOException, InterruptedException {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Scaled to the screen's pixel width and passed as the only bitmap; the second slot
            // stays null.
            bannerBitmap = BannerManager.getInstance().loadScaledBitmap("res/drawable/house_banner_1424x120.png", metrics.widthPixels);
            setBitmaps(bannerBitmap, null);
            return;
        } catch (IOException e) {
            Logger.error("!E0138: HouseBanner.loadBitmapImage.IOException", e);
            // On each listed failure the field is cleared and the error is rethrown after logging.
            bannerBitmap = null;
            throw e;
        } catch (InterruptedException e) {
            Logger.error("!E0139: HouseBanner.loadBitmapImage.InterruptedException", e);
            bannerBitmap = null;
            throw e;
        } catch (OutOfMemoryError e) {
            Logger.error("!E0140: HouseBanner.loadBitmapImage.OutOfMemoryError", e);
            bannerBitmap = null;
            throw e;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The image is cleared before recycling so the view does not draw a recycled bitmap;
        // setBitmaps(null, null) then drops the parent class's references.
        setImageDrawable(null);
        BannerManager.getInstance().recycleBitmap(bannerBitmap);
        bannerBitmap = null;
        setBitmaps(null, null);
        super.onDetachedFromWindow();
    }

}
