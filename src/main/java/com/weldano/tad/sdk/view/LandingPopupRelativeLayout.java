/*
 * A full-size RelativeLayout with no padding that centers its children and asks to sit at its
 * parent's bottom.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

public class LandingPopupRelativeLayout extends RelativeLayout {
    
    /**
     * LandingPopupRelativeLayout constructor.
     * 
     * @param context - Instance of Context
     */
    @SuppressWarnings("deprecation")
    public LandingPopupRelativeLayout(Context context) {
        super(context);
        
        // FILL_PARENT is the deprecated name for MATCH_PARENT, hence the suppressed warning;
        // ALIGN_PARENT_BOTTOM only takes effect under a RelativeLayout parent.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
    }

}
