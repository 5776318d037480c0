/*
 * Wraps a SimpleDraweeView, created only when Fresco is initialized, and runs an endless
 * up-and-down TranslateAnimation on the whole view while it is attached.
 */
package com.bralefen.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The avatar in the chat's "go to the live" hint that drifts gently up and down to draw the eye.
 */
public class ChatLiveGuideMoveImgView extends FrameLayout {

    private SimpleDraweeView imageView;

    public ChatLiveGuideMoveImgView(Context context) {
        this(context, null);
    }

    public ChatLiveGuideMoveImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without Fresco initialized, no image view is added, imageView stays null and setImageUrl
        // does nothing.
        if (Fresco.hasBeenInitialized()) {
            imageView = new SimpleDraweeView(context);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setImageUrl(String url) {
        if (imageView != null) {
            imageView.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view moves from -4 dp to +4 dp, e.g. from -12 px to +12 px at density 3, over 800
        // ms, then reverses without end.
        float dy = 4 * getResources().getDisplayMetrics().density;
        TranslateAnimation drift = new TranslateAnimation(0, 0, -dy, dy);
        drift.setDuration(800);
        drift.setRepeatMode(Animation.REVERSE);
        drift.setRepeatCount(Animation.INFINITE);
        startAnimation(drift);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing on detach stops the endless animation; each re-attach starts a fresh one in
        // onAttachedToWindow.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
