/*
 * A Dialog subclass that lays itself out in onCreate as a full-width sheet pinned to the bottom of
 * the window, and routes its three buttons through one onClick. The owner sets the listener before
 * the buttons are tapped. The video and picture buttons pass the tapped view on to the listener.
 */
package com.bralefen.main.feed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavan.kuaiya.R;

/**
 * Bottom sheet of the "publish" button on a feed page: a video or pictures. The choice goes to the
 * listener, which closes the sheet; cancel (or a tap outside) only closes it.
 */
public class FeedPublishDialog extends Dialog implements View.OnClickListener {

    public interface FeedPublishDialogListener {
        void onPublishVideo(View v);

        void onPublishImage(View v);
    }

    private FeedPublishDialogListener listener;

    public FeedPublishDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setListener(FeedPublishDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_publish_dialog_start);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Width, height and gravity are written to the window attributes after setContentView,
            // so the sheet spans the screen width and sits at the bottom.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        findViewById(R.id.feed_publish_video).setOnClickListener(this);
        findViewById(R.id.feed_publish_image).setOnClickListener(this);
        findViewById(R.id.feed_publish_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, every button closes the sheet instead of calling a listener.
        if (id == R.id.feed_publish_cancel || listener == null) {
            dismiss();
        } else if (id == R.id.feed_publish_video) {
            listener.onPublishVideo(v);
        } else if (id == R.id.feed_publish_image) {
            listener.onPublishImage(v);
        }
    }
}
