package com.bralefen.views.gradual;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Danmaku over a live video: each chat line flies from the right edge to the left across a
 * FixedDanmakuView, in one of a few lanes from the top (taken in turn); the anchor's own lines
 * are coloured. Danmaku can be switched on and off (open / close), held (pause / suspend) and
 * let go again (resume); clearing takes every line away. In game mode the lanes are fewer, so
 * the game below stays visible.
 */
public class DanmakuManager {

    private static final long FLY_MS = 6000;
    private static final int LANES = 4;
    private static final int GAME_LANES = 2;

    private final Context context;
    private final FixedDanmakuView view;
    private final List<ObjectAnimator> flying = new ArrayList<>();
    private boolean open = true;
    private boolean paused;
    private int lanes = LANES;
    private int nextLane;
    private String anchorUid;

    public DanmakuManager(Context context, FixedDanmakuView view) {
        this.context = context;
        this.view = view;
    }

    /** The anchor of the room, whose lines stand out. */
    public void setAnchor(AuchorBean anchor) {
        anchorUid = anchor == null ? null : anchor.uid;
    }

    public void addDanmaku(BaseChatText chat) {
        // the chat list builds a line's mChatText only when it shows it; until then its text flies
        CharSequence text = chat == null || TextUtils.isEmpty(chat.mChatText) ? (chat == null ? null : chat.text) : chat.mChatText;
        if (!open || paused || view == null || TextUtils.isEmpty(text)) {
            return;
        }
        final TextView line = new TextView(context);
        line.setText(text);
        line.setTextSize(15);
        line.setSingleLine(true);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        boolean byAnchor = anchorUid != null && chat.mAuthorBean != null && anchorUid.equals(chat.mAuthorBean.uid);
        line.setTextColor(byAnchor ? Color.YELLOW : Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = nextLane * DisplayUtils.dip2px(28f);
        nextLane = (nextLane + 1) % lanes;
        view.addView(line, lp);
        line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(line, View.TRANSLATION_X, view.getWidth(), -line.getMeasuredWidth());
        animator.setDuration(FLY_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flying.remove(animator);
                view.removeView(line);
            }
        });
        flying.add(animator);
        animator.start();
    }

    public void open() {
        open = true;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void close() {
        open = false;
        clear();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Holds the flying lines where they are and takes no new ones. */
    public void pause() {
        paused = true;
        for (ObjectAnimator animator : new ArrayList<>(flying)) {
            animator.pause();
        }
    }

    public void suspend() {
        pause();
    }

    public void resume() {
        paused = false;
        for (ObjectAnimator animator : new ArrayList<>(flying)) {
            animator.resume();
        }
    }

    public void clear() {
        for (ObjectAnimator animator : new ArrayList<>(flying)) {
            animator.cancel();
        }
        flying.clear();
        nextLane = 0;
        if (view != null) {
            view.removeAllViews();
        }
    }

    /** Fewer lanes, so the game under the video stays visible. */
    public void enterGameMode() {
        lanes = GAME_LANES;
        nextLane = 0;
    }

    /** Back to all lanes (the layout changed), with no line on screen. */
    public void resetDisplay() {
        lanes = LANES;
        clear();
    }

    /** A new room: no line, not held, lanes as at first. */
    public void reset() {
        paused = false;
        resetDisplay();
    }

    public void release() {
        clear();
        anchorUid = null;
    }

    public void destroy() {
        release();
    }
}
