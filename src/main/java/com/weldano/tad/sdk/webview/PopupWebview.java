/*
 * Builds a WebView with JavaScript on, file access off, saved passwords and form data off, and
 * scrollbars hidden. By default it fills its parent. setSize replaces that with bottom-aligned
 * params and then sets the height from the screen orientation.
 */
package com.weldano.tad.sdk.webview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class PopupWebview extends WebView {
	/**
	 * This text encoding is shared by every instance and becomes each view's default text
	 * encoding.
	 */
	private static String defaultEncoding = "euc-kr";	
	
	private int longSide;
	private int shortSide;	
	
	public PopupWebview(Context context) {
		super(context);

		setPadding(0, 0, 0, 0);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		WebSettings ws = getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSavePassword(false);
		ws.setSupportMultipleWindows(false);
		ws.setAllowFileAccess(false);
		ws.setBlockNetworkImage(false);
		ws.setLoadsImagesAutomatically(true);
		ws.setDefaultTextEncodingName(defaultEncoding);
		ws.setSaveFormData(false);

		setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Mode 0 uses shortSide and mode 1 uses longSide. Any other mode leaves the height unchanged
	 * but still sets the params again. The layout params must not be null, which setSize ensures
	 * by setting them first.
	 */
	private void applyHeight(int mode) {
		ViewGroup.LayoutParams lp = getLayoutParams();
	
		switch(mode) {
			case 0 : //landscape
				lp.height = shortSide;
				measure(getWidth(), shortSide);
				break;

			case 1 : //portrait
				lp.height = longSide;
				measure(getWidth(), longSide);
				break;
		}
		setLayoutParams(lp);
	}
	
	/**
	 * On a 720 by 1280 portrait screen with both arguments 0, the result is mode 1 and a height of
	 * 1280. A positive width replaces longSide, so setSize(600, 0) in portrait gives a height of
	 * 600.
	 */
	public final void setSize(int width, int height) {
		int mode = -1;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.widthPixels < dm.heightPixels) {
			mode = 1;
			longSide = dm.heightPixels;
			shortSide = dm.widthPixels;
		} else {
			mode = 0;
			longSide = dm.widthPixels;
			shortSide = dm.heightPixels;
		}
		
		if(width > 0) {
			longSide = width;
		}
		
		if(height > 0) {
			shortSide = height;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    		ViewGroup.LayoutParams.FILL_PARENT,
	    		ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(params);		
		
		// Any mode other than 0, which here can only be 1, takes the portrait path.
		if (mode != 0) {
			applyHeight(1);
		} else {
			applyHeight(0);
		}
	}


}
