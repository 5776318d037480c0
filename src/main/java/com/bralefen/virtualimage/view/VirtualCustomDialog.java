/*
 * Modal dialog with a title, an optional subtitle, a horizontally scrolling row of goods icons and
 * one or two text buttons. The constructor inflates the layout and binds the views, then pushes
 * the stored title, subtitle and button texts into them. showGoods replaces the subtitle with icon
 * views and reduces the dialog to a single left button. Button clicks, intercepted back presses
 * and dismissal report through one optional DismissListener. Each button click ends in dismiss,
 * which fires onDismiss before the dialog closes.
 */
package com.bralefen.virtualimage.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.qihoo.qchatkit.R;

import java.util.List;

/**
 * 自定义对话框
 */
public class VirtualCustomDialog extends Dialog implements View.OnClickListener {

    public TextView leftButton;
    public TextView rightButton;
    public TextView titleView;
    public TextView subtitleView;

    private Context context;
    private HorizontalScrollView goodsScroll;
    private LinearLayout goodsContainer;

    private String titleText;
    private String subtitleText;
    private String rightButtonText;
    private String leftButtonText;
    private View midLine;
    private boolean highlightRightButton;
    private DismissListener dismissListener;
    private boolean backIntercepted;

    public VirtualCustomDialog(Context context) {
        super(context, R.style.CustomDialog);
        dismissListener = null;
        goodsScroll = null;
        goodsContainer = null;
        // goodsPadding is 0 only until bindViews sets it to 8 dp.
        goodsPadding = 0;
        this.context = context;
        initContent();
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Looks up every child by id, so it must run after setContentView. The text setters at the end
     * push the currently stored values. When called from the constructor those values are null,
     * which hides the title and subtitle and leaves the layout's button labels untouched.
     */
    public void bindViews() {
        goodsContainer = (LinearLayout) findViewById(com.ixvavan.kuaiya.R.id.bt0);
        leftButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.eg2);
        rightButton = (TextView) findViewById(com.ixvavan.kuaiya.R.id.e38);
        titleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.eh2);
        subtitleView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.e40);

        goodsScroll = (HorizontalScrollView) findViewById(com.ixvavan.kuaiya.R.id.b33);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        midLine = findViewById(R.id.mid_line);

        // When this flag is set, both buttons take the pink text colour, not only the right one.
        if (highlightRightButton) {
            int color = getContext().getResources().getColor(R.color.text_pink_bingbing);
            rightButton.setTextColor(color);
            leftButton.setTextColor(color);
        }

        setTitleText(titleText);
        setSubtitle(subtitleText);
        setLeftButtonText(leftButtonText);
        setRightButtonText(rightButtonText);
        goodsPadding = DisplayUtils.dip2px(8.0F);
    }

    public void initContent() {
        setContentView(com.ixvavan.kuaiya.R.layout.qf);
        bindViews();
    }

    /**
     * The listener's onDismiss runs first, with a null argument, and only then does the window
     * close. This also happens on the button-click paths, which end here.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null)
            dismissListener.onDismiss(null);
        super.dismiss();
    }

    /**
     * A null or empty list skips building icons but still collapses the buttons through
     * updateButtonState(false). Null entries get no icon, yet they still count in list.size() when
     * the scroll width is estimated.
     */
    public void showGoods(List<VirtualGoodsInfo> list) {
        if (list != null && list.size() > 0) {
            subtitleView.setVisibility(View.GONE);
            goodsContainer.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                VirtualGoodsInfo virtualGoodInfo = list.get(i);
                if (virtualGoodInfo != null) {
                    VirtualSmallIconView iconView = new VirtualSmallIconView(context);
                    iconView.setIconWithBorder(virtualGoodInfo.getIcon(), virtualGoodInfo.getBorder());
                    iconView.setPadding(goodsPadding, 0, goodsPadding, 0);
                    goodsContainer.addView(iconView);
                }
            }

            // 超过 4 个且总宽度超出可见宽度时，延迟滚动到居中位置
            if (list.size() > 4) {
                // The width is estimated at 64 dp per item against a 256 dp viewport. For 6 items,
                // 384 dp minus 256 dp leaves 128 dp, so the row scrolls to 64 dp, which centres
                // it. The scroll runs 200 ms after the icons have been added.
                final int totalWidth = list.size() * DisplayUtils.dip2px(64.0F);
                final int maxWidth = DisplayUtils.dip2px(256.0F);
                if (totalWidth > maxWidth) {
                    goodsScroll.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                goodsScroll.smoothScrollTo((totalWidth - maxWidth) / 2, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, 200L);
                }
            }
        }
        updateButtonState(false);
    }

    /**
     * The left button always gets the middle-style background whatever the flag is, while the
     * right button and the divider between the buttons show or hide together.
     */
    public void updateButtonState(boolean rightVisible) {
        rightButton.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
        leftButton.setBackgroundResource(R.drawable.custom_dialog_new_middle_btn);
        midLine.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty text is ignored, so the previous text stays both in the field and on screen.
     */
    public void setRightButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightButtonText = text;
            rightButton.setText(text);
        }
    }

    /**
     * Does nothing until bindViews has found the view. Empty text hides the view instead of
     * leaving a blank line.
     */
    public void setSubtitle(String text) {
        if (subtitleView == null)
            return;
        subtitleText = text;
        subtitleView.setText(text);
        subtitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Follows the same empty-text rule as setRightButtonText.
     */
    public void setLeftButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftButtonText = text;
            leftButton.setText(text);
        }
    }

    public void setTitleText(String text) {
        if (titleView == null)
            return;
        titleText = text;
        titleView.setText(text);
        titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * When backIntercepted is true, the dialog stays open and only the listener's
     * onBackIntercepted is called, which does nothing unless it is overridden.
     */
    @Override
    public void onBackPressed() {
        if (!backIntercepted) {
            super.onBackPressed();
            return;
        }
        if (dismissListener != null)
            dismissListener.onBackIntercepted();
    }

    @Override
    public void onClick(View v) {
        // Each branch calls the button callback before dismiss, so the listener sees onLeftClick
        // or onRightClick, followed by onDismiss.
        int id = v.getId();
        if (id == com.ixvavan.kuaiya.R.id.eg2) {
            if (dismissListener != null)
                dismissListener.onLeftClick();
            dismiss();
        } else if (id == com.ixvavan.kuaiya.R.id.e38) {
            if (dismissListener != null)
                dismissListener.onRightClick();
            dismiss();
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean flag) {
        super.setCanceledOnTouchOutside(flag);
    }

    @Override
    public void show() {
        // Any exception from the platform show is caught and dropped, so a failed show returns
        // without telling the caller.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * onBackIntercepted has an empty default, so subclasses only have to implement the dismiss and
     * the two click callbacks.
     */
    public static abstract class DismissListener {

        public void onBackIntercepted() {
        }

        public abstract void onDismiss(Object obj);

        public abstract void onLeftClick();

        public abstract void onRightClick();
    }

    int goodsPadding;
    
}
