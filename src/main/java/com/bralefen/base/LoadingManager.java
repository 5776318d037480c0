/*
 * Builds an overlay in code and adds it full size to the container, holding a centered progress
 * bar and a centered icon-and-text error group. The visibility of these three views is the only
 * state the methods change, and the constructor ends in the loading state. Tapping the error group
 * switches back to loading before it calls the retry callback, so a new load runs under the
 * spinner. topPadding moves the overlay's content down.
 */
package com.bralefen.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading and error states over a container's content: it starts in the loading state; showError
 * shows an icon and message that retry when tapped; showContent, showEmpty and reset uncover the
 * content.
 */
public class LoadingManager {
    public interface LoadingRetryCallback {
        void onRetry();
    }

    private final FrameLayout overlay;
    private final ProgressBar progress;
    private final LinearLayout errorGroup;
    private final ImageView errorIcon;
    private final TextView errorText;

    /**
     * The overlay is added last, so in a FrameLayout-style container it draws on top of the
     * children already there.
     */
    public LoadingManager(ViewGroup container, final LoadingRetryCallback retryCallback, int topPadding) {
        overlay = new FrameLayout(container.getContext());
        overlay.setPadding(0, topPadding, 0, 0);
        // Clickable so touches on the overlay don't fall through to the content beneath it.
        overlay.setClickable(true);
        progress = new ProgressBar(container.getContext());
        overlay.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorGroup = new LinearLayout(container.getContext());
        errorGroup.setOrientation(LinearLayout.VERTICAL);
        errorGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        errorIcon = new ImageView(container.getContext());
        errorText = new TextView(container.getContext());
        errorText.setTextColor(Color.GRAY);
        errorGroup.addView(errorIcon);
        errorGroup.addView(errorText);
        errorGroup.setOnClickListener(v -> {
            showLoading();
            // The callback may be null; the tap then only shows the spinner.
            if (retryCallback != null) {
                retryCallback.onRetry();
            }
        });
        overlay.addView(errorGroup, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showLoading();
    }

    public void setBackgroundColor(int color) {
        overlay.setBackgroundColor(color);
    }

    public void showLoading() {
        overlay.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        errorGroup.setVisibility(View.GONE);
    }

    /** Ends the loading state; a shown error stays. */
    public void hideLoading() {
        progress.setVisibility(View.GONE);
        // A visible error keeps the overlay up; otherwise the overlay goes too and the content
        // shows.
        if (errorGroup.getVisibility() != View.VISIBLE) {
            overlay.setVisibility(View.GONE);
        }
    }

    /** Nothing to show: the content, with its own empty view, is uncovered. */
    public void showEmpty() {
        reset();
    }

    /** Back to the content, with no loading or error state. */
    public void reset() {
        errorGroup.setVisibility(View.GONE);
        // The error group is hidden first; left visible, it would make a later hideLoading keep
        // the overlay for a stale error.
        showContent();
    }

    public void showError(int iconRes, String message) {
        overlay.setVisibility(View.VISIBLE);
        // The spinner is hidden so loading and error never show together.
        progress.setVisibility(View.GONE);
        errorGroup.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(iconRes);
        errorText.setText(message);
    }

    public void showContent() {
        // Only the overlay is hidden; the inner views keep their visibility, and showLoading or
        // showError set them again when the overlay returns.
        overlay.setVisibility(View.GONE);
    }
}
