/*
 * Shows a fixed image tip in a non-focusable popup 120dp wide, centred under an anchor view. The
 * popup is built on the first show and reused after that.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class PrepareLocationTips {
    private Context context;

    private PopupWindow popupWindow;

    private ImageView imageView;

    private int width;
    private int yOffset;

    public PrepareLocationTips(Context context) {
        this.context = context;
        width = DisplayUtils.dp2px(120f);
        yOffset = DisplayUtils.dp2px(5f);
    }

    /**
     * Does nothing when context is null, which leaves popupWindow null so show returns without
     * showing anything.
     */
    private void initPopup() {
        if (context == null)
            return;

        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.prepare_location_tips);

        popupWindow = new PopupWindow(imageView, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(final View anchor) {
        if (popupWindow == null) {
            initPopup();
        }

        if (popupWindow == null)
            return;

        // Posting waits until the anchor has been laid out, so getMeasuredWidth returns a real
        // value. The x offset centres the popup: a 360 px popup under a 100 px anchor gives -180 +
        // 50 = -130.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(anchor, -width / 2 + anchor.getMeasuredWidth() / 2, yOffset);
            }
        });
    }
}
