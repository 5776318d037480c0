/*
 * A horizontal popup of icon-and-label buttons shown next to an anchor view. The caller sets
 * labels, icons, Runnables and the message in use, then calls show. show rebuilds one TextView per
 * label, with its id equal to its index, and places the popup above or below the anchor. onClick
 * uses the clicked id to pick the Runnable, runs it and dismisses. Any dismissal is forwarded to
 * the optional OnDismissListener.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchatkit.R;

public class GroupItemPopup implements View.OnClickListener{
    private PopupWindow popupWindow;
    private LinearLayout rootLayout;
    private Context context;
    private int[] iconArry;
    private String[] textArray;
    private Message message;
    private Runnable[] listenerArray;

    public interface OnDismissListener {
        void onDismiss();
    }
    public OnDismissListener onDismissListener;
    public void setOnDismissListener (OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public GroupItemPopup(Context context){
        this.context = context;

        // 内部间距
        int margin = DisplayUtils.dip2px(14f);
        int margin2 = DisplayUtils.dip2px(20f);

        rootLayout = new LinearLayout(context);
        rootLayout.setPadding(0, margin, 0, margin2);
        rootLayout.setGravity(Gravity.CENTER);

        // The last argument makes the popup focusable. Together with the non-null background set
        // below, this lets touches outside the popup dismiss it.
        popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * After destroy, the labels are null, so show returns early unless setTextArray is called
     * again. isShowing reports false.
     */
    public void destroy () {
        if (popupWindow != null)
            popupWindow.dismiss();
        iconArry = null;
        textArray = null;
        listenerArray = null;
        popupWindow = null;
        rootLayout = null;
        context = null;
    }

    public Message getMessage() {
        return message;
    }

    public void hide () {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public boolean isShowing () {
        return (popupWindow!=null && popupWindow.isShowing());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The id is the label index from show. A tap on a label with no matching Runnable does
        // nothing and leaves the popup open.
        if (listenerArray == null || listenerArray.length == 0 || id >= listenerArray.length) return;

        try {
            // An exception from the action is printed, and the popup is still dismissed.
            listenerArray[id].run();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public void setIconArry(int[] icons) {
        this.iconArry = icons;
    }

    public void setListenerArray(Runnable[] listeners) {
        this.listenerArray = listeners;
    }

    public void setMessage (Message msg) {
        this.message = msg;
    }

    public void setTextArray(String[] texts) {
        this.textArray = texts;
    }

    /**
     * @param view 基于这个view来显示pop
     */
    public void show (View view) {
        // iconArry must be non-null and at least as long as textArray, because each label reads
        // its icon by the same index.
        if (textArray == null) return;

        rootLayout.removeAllViews();
        for (int i = 0; i < textArray.length; i++) {
            int margin = DisplayUtils.dip2px(14f);
            TextView tv = new TextView(context);
            tv.setId(i);
            tv.setPadding(margin, 0, margin, 0);
            tv.setOnClickListener(this);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(10);
            tv.setText(textArray[i]);

            tv.setCompoundDrawablesWithIntrinsicBounds(0, iconArry[i], 0, 0);

            rootLayout.addView(tv);

            // A 1-pixel-wide divider goes between buttons but not after the last one.
            if(i != textArray.length - 1){
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundColor(context.getResources().getColor(R.color.color_item_popup_line));
                rootLayout.addView(linearLayout, new LinearLayout.LayoutParams(DisplayUtils.dip2px(1), ViewGroup.LayoutParams.MATCH_PARENT));
            }

        }

        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // offsets need.
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popWidth = rootLayout.getMeasuredWidth();
        int popHeight = rootLayout.getMeasuredHeight();

        // 水平居中于view
        int offsetX = viewWidth/2 - popWidth/2;
        // showAsDropDown places the popup relative to the anchor's bottom-left corner. For
        // example, anchor 300x80 and popup 200x100 give offsetX 50 and offsetY -180, so the
        // popup's bottom meets the anchor's top.
        int offsetY = -viewHeight - popHeight;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // An anchor more than 100 units below the top of the screen leaves room above it.
        // Otherwise the popup drops below with no y offset and uses the other background.
        if (location[1] > DisplayUtils.dip2px(100)) {
            // 显示在消息上面
            rootLayout.setBackgroundResource(R.drawable.group_chat_icon_otherstextbox);
            popupWindow.showAsDropDown(view, offsetX, offsetY);
        } else {
            // 显示在消息下面
            rootLayout.setBackgroundResource(R.drawable.group_chat_icon_otherstextbox_xxx);
            popupWindow.showAsDropDown(view, offsetX, 0);
        }
    }
}
