/*
 * Shows a white dialog with a failure message and a Retry button. Tapping Retry closes the dialog
 * and passes the current url to the retry listener. The caller sets the url and the listener
 * before show. show records the url in a set, and hasShown checks that set, so a caller can skip
 * offering a retry for a url it already offered. The set belongs to this dialog instance only.
 */
package com.bralefen.h5plugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Offers to load an H5 plugin page again after it failed. It is offered once per url: a url it was
 * shown for is not offered again.
 */
public class H5RetryDialog extends Dialog {

    private final Set<String> shownUrls = new HashSet<>();
    private H5RetryListener retryListener;
    private String url;

    public H5RetryDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // The padding is 16 dp converted to pixels; at a density of 2.0 that is 32 px on each
        // side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setTextColor(Color.parseColor("#333333"));
        text.setText("Loading failed");
        root.addView(text);
        Button retry = new Button(context);
        retry.setText("Retry");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed and is free to reload the page or show it again.
                dismiss();
                if (retryListener != null) {
                    retryListener.onRetry(url);
                }
            }
        });
        root.addView(retry);
        setContentView(root);
    }

    public void setRetryListener(H5RetryListener listener) {
        this.retryListener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean hasShown(String url) {
        return shownUrls.contains(url);
    }

    @Override
    public void show() {
        // A null url is not recorded, so hasShown keeps returning false for it. A url is recorded
        // before the dialog appears.
        if (url != null) {
            shownUrls.add(url);
        }
        super.show();
    }
}
