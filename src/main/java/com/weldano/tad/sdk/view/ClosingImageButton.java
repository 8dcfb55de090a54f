/*
 * A transparent square close button that swaps between a normal and a pressed bitmap while
 * touched. Its icon tier comes from the screen's shorter side, and getLayoutParams forces both
 * dimensions to buttonSize. loadBitmaps must be called before anything shows; the bitmaps are
 * released by path on detach or on load failure.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.weldano.tad.sdk.BannerManager;
import com.weldano.tad.sdk.Logger;

import java.io.IOException;

public class ClosingImageButton extends ImageButton {

    private Bitmap normalBitmap, pressedBitmap;
    private int buttonSize;
    private int iconSize;

    public ClosingImageButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        setBackgroundColor(Color.TRANSPARENT);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int size = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        if (size <= 240) {
            iconSize = 16;
        } else if (size <= 480) {
            iconSize = 24;
        } else {
            iconSize = 25;
        }

        // 23.3333dip.
        buttonSize = iconSize + (int) (23.333333333333332 * metrics.density);
    }

    /**
     * Each path is released only if its bitmap was loaded, so a failure while loading the pressed
     * image releases just the normal one.
     */
    private void releaseBitmaps() {
        if (normalBitmap != null) {
            BannerManager.getInstance().releaseBitmap("res/drawable/t_ad_esc.png");
            normalBitmap = null;
        }

        if (pressedBitmap != null) {
            BannerManager.getInstance().releaseBitmap("res/drawable/t_ad_esc_sel.png");
            pressedBitmap = null;
        }
    }

    protected final int getIconSize() {
        return iconSize;
    }

    /**
     * Each failure logs, releases what was already loaded and rethrows, so the caller must handle
     * it.
     */
    protected final void loadBitmaps() throws IOException, InterruptedException {
        try {
            normalBitmap = BannerManager.getInstance().loadBitmap("res/drawable/t_ad_esc.png");
            pressedBitmap = BannerManager.getInstance().loadBitmap("res/drawable/t_ad_esc_sel.png");
            setImageBitmap(normalBitmap);
        } catch (OutOfMemoryError e) {
            releaseBitmaps();
            Logger.error("!E0062: OutOfMemoryError", e);
            throw e;
        } catch (IOException e) {
            releaseBitmaps();
            Logger.error("!E0063: IOException", e);
            throw e;
        } catch (InterruptedException e) {
            releaseBitmaps();
            Logger.error("!E0124: InterruptedException", e);
            throw e;
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = super.getLayoutParams();
        if (params != null) {
            params.width = params.height = buttonSize;
        }
        return params;
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseBitmaps();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // DOWN shows the pressed image and UP restores the normal one; other actions leave the
        // image as is, and super still handles the touch so clicks fire.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && pressedBitmap != null) {
            setImageBitmap(pressedBitmap);
        } else if (ev.getAction() == MotionEvent.ACTION_UP && normalBitmap != null) {
            setImageBitmap(normalBitmap);
        }
        return super.onTouchEvent(ev);
    }

}
