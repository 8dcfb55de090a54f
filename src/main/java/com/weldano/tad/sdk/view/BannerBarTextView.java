/*
 * Builds a text banner: bindAd picks pixel sizes from the screen's shorter side, tiles a
 * background image, rounds and shadows the ad icon, and lays out a scrolling title and description
 * beside the icon. A display timer runs alongside. updateVisibility and the window callbacks call
 * updateTimer, which starts the countdown only while both the requested and the window visibility
 * are VISIBLE. When displayDuration has passed in total, a copy of the constructor's Message goes
 * to its Handler. stopTimer banks the time shown so far in elapsedTime, so a later start waits
 * only for the remainder, and restartTimer clears it.
 */
package com.weldano.tad.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldano.tad.sdk.AdResponse;
import com.weldano.tad.sdk.AdType;
import com.weldano.tad.sdk.BannerEvent;
import com.weldano.tad.sdk.BannerManager;
import com.weldano.tad.sdk.Logger;
import com.weldano.tad.sdk.listener.AdEventListener;

import java.io.IOException;

public class BannerBarTextView extends RelativeLayout
implements View.OnClickListener, AdBannerContract
{

    /**
     * In milliseconds; bindAd sets it from the response's seconds, and setDisplayDuration can
     * replace it at any time.
     */
    private int displayDuration;
    /**
     * Pixel sizes chosen by bindAd from the screen tier; they all stay 0 until bindAd runs.
     */
    private int bannerHeight, iconMargin, titleTopMargin, descriptionTopMargin;
    private float titleTextSize, descriptionTextSize;

    private String backgroundPath;
    private Bitmap iconBitmap;
    private ImageView iconView;

    private boolean enabled = true;
    /**
     * Keeps startTimer from posting the delayed Message twice; startTimer sets it, and stopTimer
     * or restartTimer clears it.
     */
    private volatile boolean timerRunning;
    private boolean portrait;
    /**
     * windowVisibility comes from onWindowVisibilityChanged and requestedVisibility from
     * updateVisibility; the timer runs only while both are VISIBLE.
     */
    private int windowVisibility, requestedVisibility;
    /**
     * startTime is a millisecond mark taken from System.nanoTime when a run starts; elapsedTime is
     * the shown time banked by earlier runs.
     */
    private long startTime = 0, elapsedTime = 0;

    private AdEventListener listener;
    /**
     * Template for the timeout notice; its target Handler also receives the show and not-show
     * events. While it is null, no timer runs and no events are sent.
     */
    private Message message;
    /**
     * Last parent given to onParentChanged, compared by identity with getParent().
     */
    private View parentView;

    private boolean requiresParent;

    private AdType ad;

    /**
     * BannerBarTextView constructor.
     * 
     * @param context Instance of activity
     * @param listener Instance of AdEventListener
     * @param message Message sent when the display time has elapsed
     * @param requiresParent true if the display time only counts while attached to the parent given to onParentChanged
     */
    public BannerBarTextView(Context context, AdEventListener listener, Message message, boolean requiresParent) {
        super(context);
        this.listener = listener;
        setPadding(0, 0, 0, 0);
        resetStartTime();
        setOnClickListener(this);

        if (message != null) {
            this.message = message;
        }
        
        this.requiresParent = requiresParent;
    }

    /**
     * Recycles only a non-null bitmap that is not already recycled, so calling it twice on the
     * same bitmap does nothing the second time.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
    
    /**
     * With requiresParent the argument is ignored: the banner counts as visible only while its
     * actual parent is the one last given to onParentChanged. Otherwise the given visibility is
     * used as is. Either way the timer is then started or stopped to match.
     */
    private void updateVisibility(int visibility) {
        if (requiresParent) {
            if (parentView == null || parentView != getParent()) {
                requestedVisibility = View.INVISIBLE;
            } else {
                requestedVisibility = View.VISIBLE;
            }
        } else {
            requestedVisibility = visibility;
        }
        updateTimer();
    }

    private void resetStartTime() {
        // Dividing nanoTime by 1,000,000 gives a monotonic millisecond value that wall-clock
        // changes do not affect.
        startTime = System.nanoTime() / 1000000L;
    }

    private void updateTimer() {
        if (requestedVisibility == View.VISIBLE && windowVisibility == View.VISIBLE) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    private void startTimer() {
        if (requiresParent && parentView != getParent()) {
            return;
        }
        if (message == null) {
            return;
        }
        Handler target = message.getTarget();
        if (target == null) {
            return;
        }

        // Nothing is posted if a run is already pending, if the full duration has already been
        // shown, or if the view itself is not VISIBLE.
        if (timerRunning || elapsedTime >= displayDuration || getVisibility() != View.VISIBLE) {
            return;
        }

        timerRunning = true;
        // A copy is posted so the template Message stays reusable; obj carries the current parent,
        // which stopTimer passes to removeMessages to match this message.
        Message msg = Message.obtain(message);
        msg.setTarget(message.getTarget());
        msg.obj = getParent();
        resetStartTime();

        // Waits only for the remainder: with displayDuration 30000 and 12000 ms already banked,
        // the message is delayed 18000 ms.
        target.sendMessageDelayed(msg, displayDuration - elapsedTime);
    }

    private void stopTimer() {
        if (message == null) {
            return;
        }
        Handler target = message.getTarget();
        if (target == null) {
            return;
        }

        if (!timerRunning)
            return;

        timerRunning = false;

        // Adds the length of the run that just ended. Once the total reaches displayDuration the
        // posted message is due, so it is left queued. Otherwise it is removed, and a later start
        // reposts it with the remaining delay.
        elapsedTime += System.nanoTime() / 1000000L - startTime;
        if (elapsedTime < displayDuration) {
            target.removeMessages(message.what, getParent());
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
     * Records the new parent and re-evaluates visibility; the VISIBLE argument only matters when
     * requiresParent is false. An impression is reported only when the given parent is the one
     * this view is attached to and the visibility argument is at most 1.
     */
    @Override
    public final void onParentChanged(View newParent, int visibility) {
        parentView = newParent;
        updateVisibility(View.VISIBLE);
        if (listener != null && newParent == getParent() && visibility <= 1) {
            listener.onImpression();
        }
    }

    /**
     * Must run before the banner is shown, because it sets the ad type, the duration, the sizes
     * read by getLayoutParams and all child views. Background failures are logged, the background
     * path is released and the exception is rethrown; icon failures are only logged.
     */
    public final void bindAd(AdResponse adResponse) throws IOException, InterruptedException {
        
        ad = adResponse.getAdType();
        displayDuration = adResponse.getDisplaySeconds() * 1000;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Using the shorter side means rotation does not change the tier; for example a 480x800
        // screen uses the 480 tier, with a 72-pixel banner and 4-pixel icon margins.
        int size = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        if (size <= 240) {
            bannerHeight = 36;
            iconMargin = 2;
            titleTopMargin = 7;
            titleTextSize = 18f;
            descriptionTopMargin = 2;
            descriptionTextSize = 13f;
        } else if (size <= 320) {
            bannerHeight = 48;
            iconMargin = 3;
            titleTopMargin = 9;
            titleTextSize = 19f;
            descriptionTopMargin = 2;
            descriptionTextSize = 14f;
        } else if (size <= 480) {
            bannerHeight = 72;
            iconMargin = 4;
            titleTopMargin = 15;
            titleTextSize = 20f;
            descriptionTopMargin = 4;
            descriptionTextSize = 13f;
        } else if (size <= 600) {
            bannerHeight = 90;
            iconMargin = 5;
            titleTopMargin = 19;
            titleTextSize = 25f;
            descriptionTopMargin = 6;
            descriptionTextSize = 16f;
        } else if (size <= 640) {
            bannerHeight = 96;
            iconMargin = 5;
            titleTopMargin = 21;
            titleTextSize = 24f;
            descriptionTopMargin = 5;
            descriptionTextSize = 16f;
        } else if (size <= 768) {
            bannerHeight = 115;
            iconMargin = 7;
            titleTopMargin = 28;
            titleTextSize = 32f;
            descriptionTopMargin = 8;
            descriptionTextSize = 20f;
        } else {
            bannerHeight = 120;
            iconMargin = 5;
            titleTopMargin = 25;
            titleTextSize = 40f;
            descriptionTopMargin = 7;
            descriptionTextSize = 28f;
        }

        // Background bitmap.
        int style = adResponse.getBackgroundStyle();
        try {
            // The style number is zero-padded to two digits, so style 3 loads
            // ret_ad_textbanner_bg_03.png; the bitmap is then tiled in both directions to fill the
            // banner.
            backgroundPath = String.format("res/drawable/ret_ad_textbanner_bg_%02d.png", style);
            Bitmap background = BannerManager.getInstance().loadBitmap(backgroundPath);
            if (background != null) {
                BitmapDrawable drawable = new BitmapDrawable(background);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                setBackgroundDrawable(drawable);
            }
        } catch (IOException e) {
            Logger.error("!E0032: background.bitmap", e);
            BannerManager.getInstance().releaseBitmap(backgroundPath);
            throw e;
        } catch (InterruptedException e) {
            Logger.error("!E0125: background.bitmap.InterruptedException", e);
            BannerManager.getInstance().releaseBitmap(backgroundPath);
            throw e;
        }

        // Icon bitmap.
        try {
            Bitmap bitmap = adResponse.getIconBitmap();
            
            // Makes a rounded copy of the icon: an opaque round rectangle with a 10-pixel corner
            // radius is drawn as a mask, then SRC_IN keeps icon pixels only inside it, so the
            // corners are transparent. A null icon bitmap throws here and lands in the catch
            // below.
            Bitmap newbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(newbitmap);
            Paint paint = new Paint();
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, 10, 10, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // Once the rounded copy exists, the original is released by path and cleared from the
            // response; the finally block also releases whatever path the response still holds,
            // which covers failures before this point.
            BannerManager.getInstance().releaseBitmap(adResponse.getIconPath());
            adResponse.setIconPath(null);
            adResponse.setIconBitmap((Bitmap)null);

            // Composites a shadow on a fixed 120x120 canvas: a translucent gradient rectangle
            // offset by 14 pixels, then the rounded icon at 10 pixels, so the shadow shows 4
            // pixels past the icon's right and bottom edges.
            Bitmap dropShadow = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(dropShadow);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setAlpha(80);
            p.setShader(new LinearGradient(0, 0, newbitmap.getWidth(), newbitmap.getHeight(), 0xa0333333, 0xa0888888,
                    Shader.TileMode.MIRROR));
            c.drawRect(14, 14, (newbitmap.getWidth() + 14), (newbitmap.getHeight() + 14), p);
            c.drawBitmap(newbitmap, 10, 10, null);

            iconBitmap = dropShadow;
            // Only the composite is kept; the intermediate rounded copy is recycled.
            recycleBitmap(newbitmap);
            
        } catch (Throwable e) {
            Logger.error("!E0031: Textbanner.fetching failed", e);
        } finally {
            BannerManager.getInstance().releaseBitmap(adResponse.getIconPath());
        }
        // The icon is a square bannerHeight pixels wide and pinned left; its id is the anchor that
        // the text views' RIGHT_OF rules refer to.
        if (iconBitmap != null) {
            iconView = new ImageView(getContext());
            iconView.setId(29954);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setImageBitmap(iconBitmap);
            LayoutParams params = new LayoutParams(bannerHeight, bannerHeight);
            params.leftMargin = iconMargin;
            params.rightMargin = iconMargin;
            params.topMargin = 0;
            params.bottomMargin = 0;
            params.addRule(ALIGN_PARENT_LEFT);
            addView(iconView, params);
        }

        // String content.
        String title = adResponse.getTitle();
        int titlecolor;
        // Title color codes 0 to 9 map to fixed colors; any other code falls back to black.
        switch (adResponse.getTitleColor()) {
            case 0:
                titlecolor = Color.BLACK;
                break;
            case 1:
                titlecolor = Color.WHITE;
                break;
            case 2:
                titlecolor = Color.GRAY;
                break;
            case 3:
                titlecolor = Color.rgb(122, 40, 0); /** FF7A2800 */
                break;
            case 4:
                titlecolor = Color.RED;
                break;
            case 5:
                titlecolor = Color.rgb(255, 114, 0);
                break; /** FFFF7200 */
            case 6:
                titlecolor = Color.GREEN;
                break;
            case 7:
                titlecolor = Color.BLUE;
                break;
            case 8:
                titlecolor = Color.rgb(120, 32, 185);
                break; /** FF7820B9 */
            case 9:
                titlecolor = Color.MAGENTA;
                break;
            default:
                titlecolor = Color.BLACK;
                break;
        }

        TextView titleTextView = new TextView(getContext());
        titleTextView.setId(29956);
        titleTextView.setSingleLine(true);
        // Single line with marquee ellipsis, the view selected and an endless repeat limit, so a
        // long title scrolls continuously instead of being cut off.
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setSelected(true);
        titleTextView.setMarqueeRepeatLimit(-1);
        titleTextView.setText(title);
        // setTextSize takes sp by default; the tier value is divided by 1.5, so the 480 tier's 20
        // becomes about 13.3 sp.
        titleTextView.setTextSize(titleTextSize / 1.5f);
        titleTextView.setTextColor(titlecolor);

        LayoutParams titleTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.topMargin = titleTopMargin;
        // A right margin equal to the banner height keeps a square of space free at the right end.
        titleTextParams.rightMargin = bannerHeight;
        titleTextParams.addRule(ALIGN_PARENT_TOP);
        titleTextParams.addRule(RIGHT_OF, 29954);
        addView(titleTextView, titleTextParams);

        String description = adResponse.getDescription();
        int descriptioncolor;
        // The description has its own palette for codes 0 to 9 and also falls back to black.
        switch (adResponse.getDescriptionColor()) {
            case 0:
                descriptioncolor = Color.BLACK;
                break;
            case 1:
                descriptioncolor = Color.rgb(204, 204, 204); /** FFCCCCCC */
                break;
            case 2:
                descriptioncolor = Color.rgb(125, 125, 125); /** FF7D7D7D */
                break;
            case 3:
                descriptioncolor = Color.rgb(155, 90, 32); /** FF9B5A20 */
                break;
            case 4:
                descriptioncolor = Color.rgb(162, 55, 59); /** FFA2373B */
                break;
            case 5:
                descriptioncolor = Color.rgb(211, 77, 0); /** FFD34D00 */
                break;
            case 6:
                descriptioncolor = Color.rgb(90, 96, 27); /** FF5A601B */
                break;
            case 7:
                descriptioncolor = Color.rgb(35, 105, 155); /** FF23699B */
                break;
            case 8:
                descriptioncolor = Color.rgb(135, 72, 181); /** FF8748B5 */
                break;
            case 9:
                descriptioncolor = Color.rgb(192, 75, 136); /** FFC04B88 */
                break;
            default:
                descriptioncolor = Color.BLACK;
                break;
        }

        TextView descTextView = new TextView(getContext());
        descTextView.setId(29957);
        descTextView.setSingleLine(true);
        descTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        descTextView.setSelected(true);
        descTextView.setMarqueeRepeatLimit(-1);
        descTextView.setText(description);
        descTextView.setTextSize(descriptionTextSize / 1.5f);
        descTextView.setTextColor(descriptioncolor);
        LayoutParams descTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descTextParams.topMargin = descriptionTopMargin;
        descTextParams.rightMargin = bannerHeight;
        // Stacked below the title and to the right of the icon, using the ids set above.
        descTextParams.addRule(BELOW, 29956);
        descTextParams.addRule(RIGHT_OF, 29954);
        addView(descTextView, descTextParams);
    }

    /**
     * Drops the banked time and the running flag, then starts a fresh full-length run if
     * startTimer's conditions hold.
     */
    @Override
    public final void restartTimer() {
        if (!enabled) {
            return;
        }

        elapsedTime = 0;
        timerRunning = false;

        startTimer();
    }

    /**
     * Forces the height to bannerHeight whatever the parent set, so the banner is 0 pixels high
     * until bindAd has run.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams params = super.getLayoutParams();
        if (params != null) {
            params.height = bannerHeight;
        }
        return params;
    }
    
    /**
     * Reports orientation 1 when the last size change found a portrait screen and 0 otherwise,
     * which includes before any size change, then reports the click.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (portrait) {
                listener.setOrientation(1);
            } else {
                listener.setOrientation(0);
            }
            listener.onAdClicked();
        }
    }

    /**
     * Clears the icon from its view before recycling it, and removes the background before
     * releasing it by path, so neither bitmap is drawn after it is freed.
     */
    @Override
    public void onDetachedFromWindow() {

    	if (iconView != null) {
    	    iconView.setImageDrawable(null);
    	}
    	recycleBitmap(iconBitmap);
    	iconBitmap = null;

        setBackgroundDrawable(null);
        BannerManager.getInstance().releaseBitmap(backgroundPath);
        backgroundPath = null;
        
        super.onDetachedFromWindow();
    }

    /** Detects whether landscape mode or not. */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Portrait means the screen is narrower than tall, taken from the display metrics rather
        // than from the view's own w and h.
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        switch (isPortrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE) {
            case Configuration.ORIENTATION_LANDSCAPE:
                portrait = false;
                break;
            default:
                portrait = true;
                break;
        }
        super.onSizeChanged(w, h, oldW, oldH);
    }

    /**
     * Gaining focus sends BannerShow's ordinal as an empty message to the Handler and resumes the
     * timer if the view is requested visible. Losing focus sends BannerNotShow and banks the
     * elapsed time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            if (message != null) {
                Handler target = message.getTarget();
                if (target != null) {
                    target.sendEmptyMessage(BannerEvent.BannerShow.ordinal());
                }
            }

            if (requestedVisibility == View.VISIBLE) {
                startTimer();
            }
        } else {
            if (message != null) {
                Handler target = message.getTarget();
                if (target != null) {
                    target.sendEmptyMessage(BannerEvent.BannerNotShow.ordinal());
                }
            }

            stopTimer();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Stored before updateTimer, because updateTimer reads it.
        windowVisibility = visibility;
        updateTimer();
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first so that getVisibility() inside startTimer already sees the new value.
        super.setVisibility(visibility);
        updateVisibility(visibility);
    }

}
