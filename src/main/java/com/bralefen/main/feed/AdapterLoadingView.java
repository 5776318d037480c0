package com.bralefen.main.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The footer row of paged lists (see RecyclerListViewWrapper.RefreshAdapter). Status 0: more pages
 * are loading (or about to); 1: the last load failed, a tap asks the listener to load again;
 * 2: there are no more pages (the end hint shows unless turned off).
 */
public class AdapterLoadingView extends LinearLayout implements View.OnClickListener {

    public interface Listener {
        /** noMore is false when a page should be loaded; visible tells whether the footer is shown. */
        void onLoadMoreRequested(View view, AdapterLoadingView loadingView, boolean noMore, boolean visible);
    }

    public static final int STATUS_LOADING = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_NO_MORE = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    private Listener listener;
    private int status = STATUS_LOADING;
    private boolean showEndHint = true;
    private String loadingText;
    private String footerText;

    public AdapterLoadingView(Context context) {
        this(context, null);
    }

    public AdapterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelOffset(R.dimen.adapter_loading_padding);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.adapter_loading_text));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        addView(textView, textParams);
        setOnClickListener(this);
        setStatus(STATUS_LOADING);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        if (status == STATUS_LOADING) {
            textView.setText(loadingText);
        }
    }

    /** Shows the given text in the footer as it is now. */
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** The text shown once the list has no more pages, instead of the default end hint. */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
        if (status == STATUS_NO_MORE) {
            setStatus(STATUS_NO_MORE);
        }
    }

    public void setShowEndHint(boolean showEndHint) {
        this.showEndHint = showEndHint;
        if (status == STATUS_NO_MORE) {
            setStatus(STATUS_NO_MORE);
        }
    }

    /** After a page load: a failed load shows the retry state, else loading while more pages exist. */
    public void updateState(boolean succeeded, boolean hasMore) {
        if (!succeeded) {
            setStatus(STATUS_FAILED);
        } else {
            setStatus(hasMore ? STATUS_LOADING : STATUS_NO_MORE);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case STATUS_FAILED:
                progressBar.setVisibility(GONE);
                textView.setText(R.string.adapter_loading_failed);
                textView.setVisibility(VISIBLE);
                break;
            case STATUS_NO_MORE:
                progressBar.setVisibility(GONE);
                if (footerText != null) {
                    textView.setText(footerText);
                } else {
                    textView.setText(R.string.adapter_loading_end);
                }
                textView.setVisibility(showEndHint ? VISIBLE : GONE);
                break;
            default:
                progressBar.setVisibility(VISIBLE);
                textView.setText(loadingText != null ? loadingText : getResources().getString(R.string.adapter_loading));
                textView.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (status == STATUS_FAILED && listener != null) {
            listener.onLoadMoreRequested(this, this, false, getVisibility() == VISIBLE);
        }
    }
}
