/*
 * Shows a text bubble above a view and hides it two seconds later through a delayed handler
 * message. The popup is created on the first show and reused on later ones. After release clears
 * it, the next show rebuilds it.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.ixvavan.kuaiya.R;

public class PrepareShareTips implements WeakHandler.IHandler {

    private TextView textView;
    private PopupWindow popupWindow;
    private Context context;
    private WeakHandler handler = new WeakHandler(this);

    public PrepareShareTips(Context context) {
        this.context = context;
    }

    private void createPopup() {
        textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.prepare_share_tips_bg);
        textView.setTextColor(BaseApplication.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.white));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);

        popupWindow = new PopupWindow(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    /**
     * Closes only when the context is a FragmentActivity that is not finishing. With any other
     * context the popup stays up.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (context != null && context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
                popupWindow.dismiss();
            }
        }
    }

    public void show(View view, String text) {
        if (popupWindow == null) {
            createPopup();
        } else {
            // Tries to hide the previous bubble before it is shown again with the new text.
            dismiss();
        }

        textView.setText(text);
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        float textWidth = textView.getPaint().measureText(text);

        // xOff is the bubble's width: the text width plus left and right padding. The x offset
        // then centres the bubble on the view. Text of 120 px with padding 20 and 20 over a 200 px
        // view gives xOff 160 and an offset of 20.
        int xOff = (int) textWidth + textView.getPaddingLeft() + textView.getPaddingRight();

        // showAsDropDown starts below the view, so -5h/2 lifts the bubble's top 1.5 view heights
        // above the view's top.
        popupWindow.showAsDropDown(view, -(xOff - width) / 2, -5 * height / 2);
        popupWindow.update();

        // 2s后消失
        handler.removeMessages(100);
        // With the removal above, this restarts the two-second timer, so repeated shows keep the
        // bubble up until two seconds after the last one.
        handler.sendEmptyMessageDelayed(100, 2000);
    }

    /** The screen goes away: the pending hide is dropped and the popup closed for good. */
    public void release() {
        handler.removeMessages(100);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        textView = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                dismiss();
                break;
        }
    }
}
