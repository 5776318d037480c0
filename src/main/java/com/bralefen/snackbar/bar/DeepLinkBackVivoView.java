/*
 * Wraps an inflated view that holds one text line for a deep-link return message, and calls the
 * registered callback when that text is tapped. Add it to a parent through getView, then set the
 * message and the callback in any order.
 */
package com.bralefen.snackbar.bar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.basecomponent.R;

public class DeepLinkBackVivoView {
    private View view;

    private TextView messageView;

    /**
     * 点击回调
     */
    private DeepLinkVivoCallback clickCallback = null;

    public interface DeepLinkVivoCallback {
        void onClick();
    }

    public DeepLinkBackVivoView(Context context) {
        int layout = R.layout.view_deep_link_back_vivo;
        view = LinearLayout.inflate(context, layout, null);
        messageView = (TextView) view.findViewById(R.id.tv_deep_link_back);

        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so it may be set or replaced after the
                // listener is attached. With no callback set, a tap does nothing.
                if (null != clickCallback) {
                    clickCallback.onClick();
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setMessage(String text) {
        // Empty or null text is ignored, and the view keeps whatever text it already had.
        if (!TextUtils.isEmpty(text) && (null != messageView)) {
            messageView.setText(text);
        }
    }

    public void setClickCallback(DeepLinkVivoCallback callback) {
        this.clickCallback = callback;
    }
}
