/*
 * A one-line display of the comment being written: it shows the text, or the page's hint when
 * there is none. A clear mark appears only next to real text. The mark only tells the callback;
 * the page must then call setText with empty text to bring the hint back.
 */
package com.bralefen.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the comment written so far (or the hint of the page) under the video; its clear mark asks
 * the page to drop what was written.
 */
public class VideoDetailInputDisplayView extends LinearLayout {

    public interface InputDisplayCallback {
        void clearInput();
    }

    private final TextView textView;
    private final TextView clearView;
    private InputDisplayCallback callback;
    /**
     * Never null, so empty text always has something to show.
     */
    private String hint = "";

    public VideoDetailInputDisplayView(Context context) {
        this(context, null);
    }

    public VideoDetailInputDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearView = new TextView(context);
        clearView.setTextColor(Color.WHITE);
        clearView.setText("\u2715");
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.clearInput();
                }
            }
        });
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCallback(InputDisplayCallback callback) {
        this.callback = callback;
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
        // The mark is visible exactly when real text is shown, so a new hint replaces only a hint,
        // never the user's text.
        if (clearView.getVisibility() != VISIBLE) {
            textView.setText(this.hint);
        }
    }

    /** The text written so far; an empty one shows the hint again. */
    public void setText(String text) {
        // Null and "" both count as empty.
        boolean empty = TextUtils.isEmpty(text);
        textView.setText(empty ? hint : text);
        clearView.setVisibility(empty ? GONE : VISIBLE);
    }
}
