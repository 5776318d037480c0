/*
 * Shows one banner card at a time in a single ImageView and, with more than one card, steps
 * through them every TURN_DELAY_MS on a main-looper Handler. current ties the shown card to the
 * tap: onClick opens that card's target through JumpUtils.H5Inner, adding the author id and name
 * as query parameters once an author id is set. setBanners restarts the cycle from the first card,
 * and release() stops it.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.payment.bean.BannerItem;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment page's banner: shows the cards one after another, every few seconds while there is
 * more than one, and a tap opens the shown card's target page. When the page was opened from a
 * live room, the author is passed on to that page. release() stops the turning.
 */
public class BannerView extends FrameLayout implements View.OnClickListener {

    private static final long TURN_DELAY_MS = 3000;

    private final ImageView imageView;
    /**
     * Main looper, so turn runs on the UI thread and may touch the image view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BannerItem> cards = new ArrayList<>();
    private int current;
    private String authorName;
    private String authorId;

    /**
     * Each run shows the next card, wrapping with %: with three cards, index 2 goes to 0. It
     * reposts itself, so it keeps running until removeCallbacks, and it is only posted while cards
     * holds at least two.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % cards.size());
            handler.postDelayed(this, TURN_DELAY_MS);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public void setBanners(List<BannerItem> items) {
        // Removing the pending turn first keeps a second setBanners from running two cycles at
        // once, and keeps turn from taking a modulo of an emptied list's size.
        handler.removeCallbacks(turn);
        cards.clear();
        if (items != null) {
            cards.addAll(items);
        }
        // With no cards the image is cleared and current keeps its old value; onClick then returns
        // on its empty check.
        if (cards.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        show(0);
        if (cards.size() > 1) {
            handler.postDelayed(turn, TURN_DELAY_MS);
        }
    }

    public void setAuthor(String authorName, String authorId) {
        this.authorName = authorName;
        this.authorId = authorId;
    }

    public void release() {
        handler.removeCallbacks(turn);
    }

    private void show(int index) {
        current = index;
        BannerItem item = cards.get(index);
        setContentDescription(item.title);
        ViewUtils.loadImage(imageView, item.image);
    }

    @Override
    public void onClick(View v) {
        if (cards.isEmpty()) {
            return;
        }
        String target = cards.get(current).target;
        if (TextUtils.isEmpty(target)) {
            return;
        }
        // The author parameters are added only when an id is set; a missing name is sent as an
        // empty value.
        if (!TextUtils.isEmpty(authorId)) {
            target = Uri.parse(target).buildUpon()
                    .appendQueryParameter("authorid", authorId)
                    .appendQueryParameter("authorname", authorName == null ? "" : authorName)
                    .build().toString();
        }
        JumpUtils.H5Inner.with(target).start(getContext());
    }
}
