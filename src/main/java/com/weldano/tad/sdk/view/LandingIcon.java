/*
 * An ImageView whose size and top and right margins come from a tier chosen by the screen's
 * shorter side. They are applied by overriding getLayoutParams, so every caller sees them.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LandingIcon extends ImageView {

    private int iconSize;
    private int topMargin;
    private int rightMargin;

    public LandingIcon(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setAdjustViewBounds(true);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // iconSize first holds the shorter side to pick the tier and is then overwritten with the
        // icon size. For example, a 720x1280 screen falls in the 768 tier: a 42-pixel icon with
        // margins 8 and 27. The 600 and 640 tiers use the same values.
        iconSize = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;

        if (iconSize <= 240) {
            iconSize = 12;
            topMargin = 3;
            rightMargin = 9;
        } else if (iconSize <= 320) {
            iconSize = 18;
            topMargin = 5;
            rightMargin = 13;
        } else if (iconSize <= 480) {
            iconSize = 25;
            topMargin = 7;
            rightMargin = 17;
        } else if (iconSize <= 600) {
            iconSize = 32;
            topMargin = 8;
            rightMargin = 21;
        } else if (iconSize <= 640) {
            iconSize = 32;
            topMargin = 8;
            rightMargin = 21;
        } else if (iconSize <= 768) {
            iconSize = 42;
            topMargin = 8;
            rightMargin = 27;
        } else {
            iconSize = 40;
            topMargin = 11;
            rightMargin = 30;
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = super.getLayoutParams();
        if (params != null) {
            // Margins apply only to RelativeLayout params, while width and height are made square
            // for any params type on every call.
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.topMargin = topMargin;
                relativeParams.rightMargin = rightMargin;
            }
            params.width = params.height = iconSize;
        }
        return params;
    }

}
