/*
 * Shows a focusable text tip just below a view and closes it after three seconds through a delayed
 * handler message. The popup is built on the first show and reused after that.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class PrepareTopTips implements WeakHandler.IHandler {

    private Context context;

    private TextView textView;
    private PopupWindow popupWindow;
    private WeakHandler handler = new WeakHandler(this);

    public PrepareTopTips(Context context) {
        this.context = context;
    }

    /**
     * With a null context nothing is built, and show then returns without showing anything.
     */
    private void createPopup() {
        if (context == null)
            return;

        textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.prepare_top_tips_bg);
        textView.setTextColor(BaseApplication.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.white));
        textView.setTextSize(14);

        popupWindow = new PopupWindow(textView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show(View view, String text) {
        if (popupWindow == null) {
            createPopup();
        }

        if (popupWindow == null)
            return;

        textView.setText(text);
        popupWindow.update();

        // Measuring with 0, 0 uses an unspecified spec, which gives the text's natural width. The
        // x offset puts the tip's centre 10dp right of the view's left edge. The 2dp y offset
        // tucks it up over the view's bottom edge.
        textView.measure(0, 0);
        int xoff = textView.getMeasuredWidth() / 2 - DisplayUtils.dp2px(10f);
        int yoff = DisplayUtils.dp2px(2f);
        popupWindow.showAsDropDown(view, -xoff, -yoff);

        // Dropping any pending 1234 message first restarts the three-second timer on each show.
        handler.removeMessages(1234);
        handler.sendEmptyMessageDelayed(1234, 3 * 1000);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1234:
                dismiss();
                break;
        }
    }
}
