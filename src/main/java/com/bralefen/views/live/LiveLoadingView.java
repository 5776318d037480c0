package com.bralefen.views.live;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

/**
 * The cover shown over a live or video page until the stream plays: the room's cover picture, a
 * spinner and a line of text (loading, a tip or a timeout message).
 */
public class LiveLoadingView extends FrameLayout {

    /** The pager position this view stands for. */
    public int pagePosition = -1;

    private SimpleDraweeView coverView;
    private final LinearLayout loadingLayout;
    private final ProgressBar progressBar;
    private final TextView textView;
    private String coverUri;
    private boolean loading;

    public LiveLoadingView(Context context) {
        this(context, null);
    }

    public LiveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.beans_live_loading_background);
        if (Fresco.hasBeenInitialized()) {
            coverView = new SimpleDraweeView(context);
            addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        loadingLayout.addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        loadingLayout.addView(textView);
        addView(loadingLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        reset();
    }

    /** Back to a plain spinner with the default text, no cover. */
    public void reset() {
        coverUri = null;
        if (coverView != null) {
            coverView.setImageURI((Uri) null);
        }
        textView.setText(R.string.beans_loading);
        progressBar.setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
    }

    public void setBackgroundUrl(String url) {
        setCover(url);
    }

    public void setCoverUri(String uri) {
        setCover(uri);
    }

    public void setCover(String url) {
        if (TextUtils.equals(url, coverUri)) {
            return;
        }
        coverUri = url;
        if (coverView != null) {
            coverView.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        }
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
    }

    public void setLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showLoading() {
        showLoading(true);
    }

    /** Shows the cover, with the spinner or without it. */
    public void showLoading(boolean withSpinner) {
        loading = true;
        progressBar.setVisibility(withSpinner ? VISIBLE : GONE);
        loadingLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void show() {
        showLoading(true);
    }

    public void show(CharSequence message) {
        showLoading(true);
        textView.setText(message);
    }

    public void showMessage(CharSequence message) {
        show(message);
    }

    /** The stream takes too long: the text stays, the spinner goes. */
    public void showTimeoutMessage(CharSequence message) {
        showLoading(false);
        textView.setText(message);
    }

    public void showTips(CharSequence tip) {
        textView.setText(tip);
        loadingLayout.setVisibility(VISIBLE);
    }

    /** The host paused the live: the cover stays with the paused notice, without a spinner. */
    public void showPaused() {
        showLoading(false);
        textView.setText(R.string.beans_live_paused);
    }

    public void showPause() {
        showPaused();
    }

    /** A buffering tip over the playing stream; the cover itself is not brought back. */
    public void showBufferingTip(String tip) {
        showTips(tip);
    }

    /** Shows or hides the view without changing what it holds (restore brings it back). */
    public void setShowing(boolean showing) {
        setVisibility(showing ? VISIBLE : GONE);
    }

    public void hideLoading() {
        loading = false;
        setVisibility(GONE);
    }

    public void hide() {
        hideLoading();
    }

    public void dismiss() {
        hideLoading();
    }

    public boolean isLoading() {
        return loading && getVisibility() == VISIBLE;
    }

    /** After a rotation the cover is laid out again for the new size. */
    public void onRotate() {
        requestLayout();
    }

    /** Shows again what was shown before it was hidden. */
    public void restore() {
        if (loading) {
            setVisibility(VISIBLE);
        }
    }

    /** Lets go of the cover picture; with clear, also of its address. */
    public void release(boolean clear) {
        loading = false;
        if (coverView != null) {
            coverView.setImageURI((Uri) null);
        }
        if (clear) {
            coverUri = null;
        }
        setVisibility(View.GONE);
    }
}
