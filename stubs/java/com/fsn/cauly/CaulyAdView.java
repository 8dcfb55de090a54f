/* Stand-in for the Cauly ad SDK, which is not to be had: loads no ad and calls no listener by itself. */
package com.fsn.cauly;

import android.content.Context;
import android.widget.LinearLayout;

public class CaulyAdView extends LinearLayout {

	private CaulyAdInfo adInfo;
	private CaulyAdViewListener listener;

	public CaulyAdView(Context context) {
		super(context);
	}

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setAdViewListener(CaulyAdViewListener listener) {
		this.listener = listener;
	}

}
