/*
 * Shows a toast-like dialog whose layout depends on an integer mode given at construction: 55
 * picks the failure layout with text only, 57 the no-network layout with image only, and any other
 * value the default layout with image and text. resetStyle inflates the chosen layout and init
 * binds only the views that layout holds, so the other view fields stay null. setImageView can
 * later change the mode; for 53 and 57 it starts the image's frame animation, which dismiss then
 * stops.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

public class ToastDialog extends Dialog {

    private Context context;
    private String content;
    private int imageResId;
    private int mode;
    private AnimationDrawable drawable;
    private TextView textView;
    private ImageView imageView;
    private final Handler myHandler = new Handler();

    public ToastDialog(@NonNull Context context, int style) {
        super(context, R.style.ToastDialog);
        // The mode must be assigned before resetStyle, which reads it to choose the layout.
        mode = style;
        this.context = context;
        resetStyle();
    }

    public ToastDialog(@NonNull Context context) {
        // With no style argument the mode stays 0, so the default image-and-text layout is used.
        super(context, R.style.ToastDialog);
        this.context = context;
        resetStyle();
    }

    //初始化
    private void init() {
        if (55 == mode) {
            textView = (TextView) findViewById(R.id.dialog_publish_content_fail);
        } else if (57 == mode) {
            imageView = (ImageView) findViewById(R.id.dialog_no_net_image);
        } else {
            imageView = (ImageView)findViewById(R.id.dialog_publish_image);
            textView = (TextView) findViewById(R.id.dialog_publish_content);
        }
    }

    @Override
    public void dismiss() {
        // Stops the frame animation that setImageView started for these two modes before closing.
        if (mode == 53
                || mode == 57) {
            drawable.stop();
        }
        super.dismiss();
    }

    public void hideText() {
        // Needs a layout that binds textView, which means any mode other than 57.
        textView.setVisibility(View.GONE);
    }

    public void resetStyle() {
        if (55 == mode) {
            setContentView(R.layout.lay_toast_dialog_fail);
        } else if (57 == mode) {
            setContentView(R.layout.lay_toast_no_net_dialog);
        } else {
            setContentView(R.layout.lay_toast_dialog);
        }
        init();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setContent(String content) {
        this.content = content;
        // Null or empty content leaves the displayed text unchanged, though the field still
        // records the value.
        if (!TextUtils.isEmpty(content)) {
            textView.setText(content);
        }
    }

    public void setImageView(int imageId, int mode) {
        // Replaces the mode without inflating the layout again, so the new value only affects the
        // animation here and in dismiss.
        this.mode = mode;
        imageResId = imageId;
        // A resource id of 0 keeps the image the layout already shows.
        if (imageResId != 0) {
            imageView.setImageResource(imageResId);
        }
        if (mode == 53
                || mode == 57) {
            // For these modes the image's drawable must be an AnimationDrawable, otherwise the
            // cast throws ClassCastException.
            drawable = (AnimationDrawable) imageView.getDrawable();
            drawable.start();
        }
    }

    @Override
    public void show() {
        // Any exception from Dialog.show is swallowed, leaving the toast unshown without notice.
        try {
            super.show();
        } catch (Exception ex) {

        }
    }
}
