package com.bralefen.gift.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.gift.anim.SimpleAnimListener;
import com.bralefen.gift.schedule.AnimViewInterface;
import com.bralefen.gift.schedule.AnimViewStatus;
import com.bralefen.utils.DisplayUtils;

/**
 * The one-line notice bars of a live room that share one way of playing (author rank change,
 * active notice, exceed rank, announcement, world gift): the bar enters from the right edge, stays
 * for the notice's time (worldDuration seconds, else the default), and leaves to the left. Each
 * bar fills contentLayout in bind.
 */
public abstract class SlideNoticeView extends RelativeLayout implements AnimViewInterface<Notice> {

    /** The visible bar; clicks on a notice land here. */
    public LinearLayout contentLayout;
    protected TextView textView;

    protected AnimViewStatus status = AnimViewStatus.IDLE;
    private AnimatorSet animatorSet;
    protected int screenWidth;
    /** Stay time in ms when the notice gives none. */
    protected long displayDuration = 5000;

    protected SlideNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dip2px(10);
        contentLayout.setPadding(padding, padding / 2, padding, padding / 2);
        contentLayout.setBackgroundColor(0x99000000);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentLayout.addView(textView);
        addView(contentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    /** Fills the bar with the notice before it enters. */
    protected abstract void bind(Notice notice);

    /** The notice's text; &lt;color&gt; marks a highlighted part. */
    protected void setNoticeText(String text) {
        String html = text == null ? "" : text.replace("<color>", "<font color=\"#ffcc00\">").replace("</color>", "</font>");
        textView.setText(Html.fromHtml(html));
    }

    @Override
    public void play(Notice notice, Animator.AnimatorListener endListener) {
        status = AnimViewStatus.CONSUMEING;
        bind(notice);
        contentLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width = contentLayout.getMeasuredWidth();
        int end = DisplayUtils.dip2px(10);
        long stay = notice.worldDuration > 0.5f ? (long) (notice.worldDuration * 1000f) : displayDuration;

        ObjectAnimator in = ObjectAnimator.ofFloat(this, "x", screenWidth, end);
        in.setDuration(300);
        in.setInterpolator(new DecelerateInterpolator());
        in.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator out = ObjectAnimator.ofFloat(this, "x", end, -width);
        out.setDuration(300);
        out.setStartDelay(stay);
        out.setInterpolator(new AccelerateInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(in, out);
        animatorSet.addListener(new SimpleAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                status = AnimViewStatus.IDLE;
                setVisibility(View.GONE);
            }
        });
        if (endListener != null) {
            animatorSet.addListener(endListener);
        }
        animatorSet.start();
    }

    @Override
    public void clear() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        status = AnimViewStatus.IDLE;
        setVisibility(View.GONE);
    }

    @Override
    public AnimViewStatus getStatus() {
        return status;
    }

    /** Holds the bar where it is (the room's page paused) or lets it go on. */
    public void setPaused(boolean paused) {
        if (animatorSet == null) {
            return;
        }
        if (paused) {
            animatorSet.pause();
        } else {
            animatorSet.resume();
        }
    }

    /** Ends the bar shown now; the next notice may play. */
    public void stop() {
        clear();
    }

    /**
     * The bar crosses the longer screen side when the room is shown to its anchor in landscape
     * (toAnchor), the shorter side otherwise.
     */
    public void updateLayoutForOrientation(boolean toAnchor) {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        screenWidth = toAnchor ? Math.max(w, h) : Math.min(w, h);
    }
}
