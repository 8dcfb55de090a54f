/*
 * Rotates several banner views in a ViewFlipper and passes banner calls on to the children that
 * implement AdBannerContract. Each child added through addAnimatedView is stored in viewMap with
 * its in and out animations, and the first child added is announced to all children as selected.
 * refresh restarts every child, rewinds position to zero and posts scrollTask; RollingHandler and
 * ScrollRunnable both receive this view. Window focus changes are reported to the notify message's
 * handler as BannerShow or BannerNotShow.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.weldano.tad.sdk.AdType;
import com.weldano.tad.sdk.BannerBarEvent;

import java.util.Hashtable;

public class BannerBarRollingView extends ViewFlipper implements AdBannerContract {
    private final Handler handler = new RollingHandler(this);

    final Runnable scrollTask = new ScrollRunnable(this);

    int maxVisible;
    int position = 0;

    Message notifyMessage;
    private Message refreshMessage;
    final Hashtable viewMap = new Hashtable();

    public BannerBarRollingView(Context context, Message message, int maxVisible) {
        super(context);

        // A maxVisible of zero or less is raised to 1.
        this.maxVisible = maxVisible <= 0 ? 1 : maxVisible;
        notifyMessage = message;

        // The refresh message targets this view's own RollingHandler, and getRefreshMessage hands
        // it out.
        refreshMessage = handler.obtainMessage();
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void dispatchChildAttached(View child) {
        if (child == null)
            return;

        // Every banner child is told which view was selected and how many children exist. An image
        // view therefore reports an impression only when the count is at most 1.
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof AdBannerContract)
                ((AdBannerContract) v).onSelected(child, count);
        }
    }

    @Override
    public final AdType getAdType() {
        return AdType.Local;
    }

    @Override
    public final void setInterval(int interval) {
        // The total interval is split evenly over the children, e.g. 30000 over 3 gives 10000
        // each; at least one child must exist, because the split divides by the child count.
        interval = interval / getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof AdBannerContract)
                ((AdBannerContract) v).setInterval(interval);
        }
    }

    @Override
    public final void onSelected(View view, int count) {
    }

    public final void addAnimatedView(View child, AnimationType type, FrameLayout.LayoutParams params) {
        super.addView(child, params);
        Animation inAnim = AnimationFactory.createInAnimation(type);
        // The out animation is always the bottom-to-top slide, whatever type is passed.
        Animation outAnim = AnimationFactory.createOutAnimation(AnimationType.SlideInFromBottomToTop, null);

        AnimationPair pair = new AnimationPair(inAnim, outAnim);
        viewMap.put(child, pair);

        // Only the first child added triggers a selection dispatch.
        if (getChildCount() == 1)
            dispatchChildAttached(child);
    }

    @Override
    public final void refresh() {
        position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof AdBannerContract)
                ((AdBannerContract) v).refresh();
        }
        // scrollTask runs later on the UI thread, after the children have been refreshed and the
        // first one has been selected again.
        post(scrollTask);
        dispatchChildAttached(getChildAt(0));
    }

    public final Message getRefreshMessage() {
        return refreshMessage;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            if (notifyMessage != null) {
                Handler notifyHandler = notifyMessage.getTarget();
                if (notifyHandler != null) {
                    notifyHandler.sendEmptyMessage(BannerBarEvent.BannerShow.ordinal());
                }
            }
        } else {
            if (notifyMessage != null) {
                Handler notifyHandler = notifyMessage.getTarget();
                if (notifyHandler != null) {
                    notifyHandler.sendEmptyMessage(BannerBarEvent.BannerNotShow.ordinal());
                }
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

}
