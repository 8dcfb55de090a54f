/*
 * Shows an ad banner bitmap and runs a refresh countdown that only advances while the banner is
 * visible. A timer Message supplied by the creator is copied and posted to its Handler, with the
 * parent view as obj, after the remaining interval. Hiding the view or its window removes the
 * pending copy and banks the time already shown, so the countdown resumes rather than restarts.
 * Visibility comes from setVisibility and onWindowVisibilityChanged; when requireParent is set, it
 * depends on whether onSelected named this view's parent. Portrait and landscape bitmaps are
 * swapped by screen shape and view width, and clicks are reported to the listener with the
 * orientation.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldano.tad.sdk.AdInfo;
import com.weldano.tad.sdk.AdType;
import com.weldano.tad.sdk.BannerBarEvent;
import com.weldano.tad.sdk.BannerManager;
import com.weldano.tad.sdk.Logger;
import com.weldano.tad.sdk.event.AdEventListener;

public class BannerBarImageView extends ImageView implements View.OnClickListener, AdBannerContract {
    AdType adType;

    private Bitmap smallBitmap;
    private Bitmap largeBitmap;
    private boolean portrait;
    private AdEventListener clickListener;
    private boolean adjustHeight;

    private boolean requireParent;
    private View anchorView;
    private int windowVisibility;
    private int visibilityState;
    private boolean refreshable = true;

    private int interval;
    private int bannerHeight;

    /**
     * Both values are in milliseconds taken from System.nanoTime; elapsedMs is the shown time that
     * stopTimer has banked since the last refresh.
     */
    private long startTimeMs = 0;
    private long elapsedMs = 0;
    private Message timerMessage;
    /**
     * True while a delayed copy of timerMessage is pending, which keeps startTimer from posting
     * twice.
     */
    private volatile boolean timerRunning;

    protected BannerBarImageView(Context context, Message timerMessage) {
        super(context);

        initLayout();
        resetStartTime();

        if (timerMessage != null)
            this.timerMessage = timerMessage;
    }

    public BannerBarImageView(Context context, AdEventListener listener, AdInfo info, Message timerMessage, boolean requireParent) {
        super(context);

        clickListener = listener;
        adType = info.getAdType();
        // The ad info gives seconds and the timer works in milliseconds, so 30 becomes 30000.
        setInterval(info.getRefreshInterval() * 1000);
        refreshable = info.isRefreshable();

        initLayout();
        resetStartTime();

        setOnClickListener(this);

        if (timerMessage != null)
            this.timerMessage = timerMessage;

        this.requireParent = requireParent;
    }

    /**
     * With change set, the given flag is stored; otherwise it is taken from the screen shape, and
     * counts as portrait when the screen is narrower than it is tall.
     */
    private void updatePortrait(boolean change, boolean portrait) {
        final int orientation = getOrientation();

        if (change)
            this.portrait = portrait;
        else {
            switch (orientation) {
                case 1:
                    this.portrait = true;
                    break;

                default:
                    this.portrait = false;
                    break;
            }
        }
    }

    private void updateVisibility(int visibility) {
        // When a parent is required, the passed visibility is ignored: the banner counts as
        // visible only while the view last passed to onSelected is its parent.
        if (requireParent) {
            if (anchorView != null && anchorView == getParent())
                this.visibilityState = VISIBLE;
            else
                this.visibilityState = INVISIBLE;
        } else {
            this.visibilityState = visibility;
        }

        updateTimer();
    }

    private void resetStartTime() {
        startTimeMs = System.nanoTime() / 1000000;
    }

    private void initLayout() {
        setScaleType(ScaleType.CENTER);
        setPadding(0, 0, 0, 0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The height depends on the shorter screen side, so it is the same in either orientation;
        // e.g. 480x800 gives 480 and a height of 72.
        final int screenWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;

        if (screenWidth <= 240)
            bannerHeight = 36;
        else if (screenWidth <= 320)
            bannerHeight = 48;
        else if (screenWidth <= 480)
            bannerHeight = 72;
        else if (screenWidth <= 600)
            bannerHeight = 90;
        else
            bannerHeight = 120;
    }

    private void updateTimer() {
        if (visibilityState == VISIBLE && windowVisibility == VISIBLE)
            startTimer();
        else
            stopTimer();
    }

    private void startTimer() {
        if (requireParent && anchorView != getParent())
            return;

        if (timerMessage == null)
            return;

        Handler handler = timerMessage.getTarget();
        if (handler == null) {
            return;
        }

        // Only the remaining time is posted; e.g. with an interval of 30000 and 12000 ms already
        // shown, the copy is sent after 18000 ms. A copy is sent so the template message can be
        // used again, and obj is set to the parent so stopTimer can remove just this banner's
        // message.
        if (!timerRunning && elapsedMs < interval && getVisibility() == VISIBLE) {
            timerRunning = true;
            Message tmpMessage = Message.obtain(timerMessage);
            tmpMessage.setTarget(timerMessage.getTarget());
            tmpMessage.obj = getParent();
            resetStartTime();
            handler.sendMessageDelayed(tmpMessage, interval - elapsedMs);
        }
    }

    private void stopTimer() {
        if (timerMessage == null)
            return;

        Handler handler = timerMessage.getTarget();
        if (handler == null)
            return;

        // Only a running timer banks time, and the pending message is removed only while the
        // interval has not yet run out; it is matched by what and by the parent.
        if (timerRunning) {
            timerRunning = false;
            elapsedMs += System.nanoTime() / 1000000 - startTimeMs;

            if (elapsedMs < interval)
                handler.removeMessages(timerMessage.what, getParent());
        }
    }

    // 1 when the screen is portrait, 0 otherwise
    private final int getOrientation() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels < metrics.heightPixels ? 1 : 0;
    }

    @Override
    public final AdType getAdType() {
        return adType;
    }

    @Override
    public final void setInterval(int interval) {
        this.interval = interval;
    }

    protected final void setBitmaps(Bitmap smallBitmap, Bitmap largeBitmap) {
        // Two nulls clear the fields but leave the image that is already shown.
        if (smallBitmap == null && largeBitmap == null) {
            this.smallBitmap = null;
            this.largeBitmap = null;
        } else {
            // Portrait always shows the small bitmap; landscape prefers the large one and falls
            // back to the small one.
            switch (getOrientation()) {
                case 1:
                    setImageBitmap(smallBitmap);
                    updatePortrait(true, true);
                    break;

                default:
                    updatePortrait(true, false);
                    if (largeBitmap != null)
                        setImageBitmap(largeBitmap);
                    else
                        setImageBitmap(smallBitmap);
                    break;
            }

            // A small bitmap on its own is cropped to fill, and adjustHeight makes getLayoutParams
            // force the banner height.
            if (smallBitmap != null && largeBitmap == null) {
                setScaleType(ScaleType.CENTER_CROP);
                adjustHeight = true;
            } else {
                setScaleType(ScaleType.CENTER);
                adjustHeight = false;
            }

            this.smallBitmap = smallBitmap;
            this.largeBitmap = largeBitmap;
        }
    }

    @Override
    public final void onSelected(View view, int count) {
        anchorView = view;
        updateVisibility(VISIBLE);

        // An impression is reported only when the selected view is this view's parent and at most
        // one view was counted.
        if (clickListener != null)
            if (view == getParent() && count <= 1)
                clickListener.onImpression();
    }

    @Override
    public void refresh() {
        // The countdown restarts from zero; clearing timerRunning lets startTimer post again even
        // if an earlier message is still queued.
        if (refreshable) {
            Logger.debug("@Banner.refresh");
            elapsedMs = 0;
            timerRunning = false;
            if (!requireParent || anchorView == getParent())
                startTimer();
        }
    }

    protected final void enableRefresh() {
        refreshable = true;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = super.getLayoutParams();

        // While adjustHeight is set, the height is overwritten on every read, so any height a
        // parent assigns is replaced with bannerHeight.
        if (adjustHeight && params != null)
            params.height = bannerHeight;

        return params;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The orientation is sent before the click itself, as 1 for portrait and 0 otherwise.
            if (portrait)
                clickListener.setOrientation(1);
            else
                clickListener.setOrientation(0);

            clickListener.onClick();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The drawable is cleared before the bitmaps are handed to BannerManager, so the view no
        // longer draws them.
        setImageDrawable(null);
        BannerManager.getInstance().recycle(smallBitmap);
        BannerManager.getInstance().recycle(largeBitmap);
        largeBitmap = null;
        smallBitmap = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With only one bitmap, that bitmap is shown and the portrait flag is read again from the
        // screen shape.
        if (largeBitmap == null || smallBitmap == null) {
            if (largeBitmap != null && !largeBitmap.isRecycled()) {
                setImageBitmap(largeBitmap);
                updatePortrait(false, false);
            }

            if (smallBitmap != null && !smallBitmap.isRecycled()) {
                setImageBitmap(smallBitmap);
                updatePortrait(false, false);
            }
        } else if ((largeBitmap != null || smallBitmap != null) && !largeBitmap.isRecycled() && !smallBitmap.isRecycled()) {
            // With both bitmaps, the one whose width is nearer the new view width wins; e.g. a
            // width of 480 against bitmaps of 320 and 800 gives 160 against 320, so the small one.
            // A switch happens only when the flag disagrees, and equal distances keep the current
            // image.
            final int portraitDx = Math.abs(w - smallBitmap.getWidth());
            final int landscapeDx = Math.abs(w - largeBitmap.getWidth());

            if (portraitDx < landscapeDx && !portrait) {
                setImageBitmap(smallBitmap);
                updatePortrait(true, true);
            } else if (portraitDx > landscapeDx && portrait) {
                setImageBitmap(largeBitmap);
                updatePortrait(true, false);
            }

            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (timerMessage != null) {
                Handler handler = timerMessage.getTarget();
                if (handler != null) {
                    // The handler gets an empty message whose what is the BannerBarEvent ordinal,
                    // telling it whether the banner is shown or hidden.
                    handler.sendEmptyMessage(BannerBarEvent.BannerShow.ordinal());
                }
            }

            // Focus alone does not start the countdown; the view must also be marked visible.
            if (visibilityState == VISIBLE)
                startTimer();
        } else {
            if (timerMessage != null) {
                Handler handler = timerMessage.getTarget();
                if (handler != null) {
                    handler.sendEmptyMessage(BannerBarEvent.BannerNotShow.ordinal());
                }
            }
            stopTimer();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        windowVisibility = visibility;
        updateTimer();
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateVisibility(visibility);
    }
}
