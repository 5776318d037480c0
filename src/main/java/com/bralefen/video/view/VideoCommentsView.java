package com.bralefen.video.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The comment strip of the video detail page: it holds the comment being written (or a hint of
 * the page) and can be shown over the video or hidden.
 */
public class VideoCommentsView extends FrameLayout {
    private final TextView textView;
    private String comment = "";

    public VideoCommentsView(Context context) {
        this(context, null);
    }

    public VideoCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The comment written in the input; show opens the strip with it. */
    public void setComment(String text, boolean show) {
        comment = text == null ? "" : text;
        textView.setText(comment);
        if (show) {
            show();
        }
    }

    /** A line for the strip (a notice of the page); the comment written so far is kept. */
    public void setCommentText(String text) {
        textView.setText(TextUtils.isEmpty(text) ? comment : text);
    }

    public String getComment() {
        return comment;
    }
}
