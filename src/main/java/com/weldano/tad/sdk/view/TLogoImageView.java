/*
 * Shows a square logo image whose side length is chosen once, in the constructor, from the shorter
 * screen dimension. It reports a Local ad source and ignores the state, view and reset callbacks.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.weldano.tad.sdk.AdType;
import com.weldano.tad.sdk.BannerManager;

public class TLogoImageView extends ImageView implements AdBannerContract {
	int logoSize = 0;
	public TLogoImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		setAdjustViewBounds(true);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int scrsize = dm.widthPixels < dm.heightPixels? dm.widthPixels : dm.heightPixels;
		// Picks the side from the shorter screen side in steps: 240 or less gives 36, 480 gives
		// 72, 700 gives 115 and anything above 768 gives 120.
		this.logoSize = (scrsize <= 240 ? 36 : (scrsize <= 320 ? 48 : (scrsize <= 480 ? 72 : (scrsize <= 600 ? 90 : (scrsize <= 640 ? 96 : (scrsize <= 768 ? 115 : 120)))))); 
	}
	
	@Override
	public final AdType getAdSource() {
		return AdType.Local;
	}

	@Override
	public final void setState(int state) {
	}

	@Override
	public final void onViewState(View view, int actionViewCode) {
	}

	@Override
	public final void reset() {
	} 

	@Override
	public android.view.ViewGroup.LayoutParams getLayoutParams() {
		android.view.ViewGroup.LayoutParams params = super.getLayoutParams();
		if(params != null) {
			// Every read of the layout params overwrites width and height with logoSize, so a size
			// set by a parent or by XML does not stick; it returns null before the view is in a
			// layout.
			params.width = params.height = this.logoSize;
		}		
		return params;
	}

	@Override
	public void onDetachedFromWindow() {
		// Releases this image through BannerManager when the view is detached, before the
		// superclass detach runs.
		BannerManager.getInstance().releaseImage("res/drawable/t_ad_logo_image_r.png");
		super.onDetachedFromWindow();
	}	
}
