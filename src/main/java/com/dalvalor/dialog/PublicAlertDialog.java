/*
 * Builds a modal alert dialog with an optional title, an optional message and up to two buttons,
 * sized to 80% of the display width. Calls must follow an order: a constructor, then create(),
 * which inflates the layout, hides every part and builds the Dialog, then any setters, then
 * show(). The setters record what was supplied in the has* flags. show() reads those flags in
 * refreshViews to add a default title or a single default confirm button and to reveal only the
 * parts that were set.
 */
package com.dalvalor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvalor.R;

/**
 * 公共弹框
 */
public class PublicAlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout layout;
    private TextView titleText, messageText;
    private Button positiveButton, negativeButton;
    private View divider;
    /**
     * These flags are set by the matching setters and never cleared. refreshViews reads them to
     * decide which views to reveal and which defaults to apply.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositiveButton = false;
    private boolean hasNegativeButton = false;
    private Display display;
    // 为0时消息文字左对齐
    private int gravity = 1;

    public PublicAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public PublicAlertDialog(Context context, int gravity) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.gravity = gravity;
    }

    /**
     * refreshViews runs first, so visibility reflects every setter called beforehand. create()
     * must already have run, or dialog and the views are null.
     */
    public void show() {
        refreshViews();
        dialog.show();
    }

    private void refreshViews() {

        //如果没有标题和描述置空提示
        if (!hasTitle && !hasMessage) {
            titleText.setText("提示");
            titleText.setVisibility(View.VISIBLE);
        }

        //如果有描述显示
        if (hasMessage) {
            messageText.setVisibility(View.VISIBLE);
        }


        //以下按钮都没有点击事件显示默认的一个按钮确定
        if (!hasPositiveButton && !hasNegativeButton) {
            positiveButton.setText("确定");//这个时候设置文字显示
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }


        // The divider appears only in this case, to separate the two visible buttons.
        if (hasPositiveButton && hasNegativeButton) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }


        if (hasPositiveButton && !hasNegativeButton) {
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (!hasPositiveButton && hasNegativeButton) {
            negativeButton.setVisibility(View.VISIBLE);
        }


    }

    public PublicAlertDialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.b, null);
        layout = view.findViewById(R.id.k1);
        LinearLayout parentLayout = view.findViewById(R.id.l1);//根Layout
        titleText = view.findViewById(R.id.r3);
        titleText.setVisibility(View.GONE);
        //消息布局
        messageText = view.findViewById(R.id.q3);
        messageText.setVisibility(View.GONE);

        //取消按钮
        negativeButton = view.findViewById(R.id.D);
        negativeButton.setVisibility(View.GONE);

        //确定按钮
        positiveButton = view.findViewById(R.id.E);
        positiveButton.setVisibility(View.GONE);

        divider = view.findViewById(R.id.Z0);
        divider.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.a);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        // Width is 80% of the display width; for example, a 1080 px display gives 864 px. Height
        // wraps the content.
        layout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));

        // Only a gravity of 0 changes the message alignment. Any other value keeps the layout's
        // own alignment.
        if (gravity == 0) {
            messageText.setGravity(Gravity.LEFT);
        }
        return this;
    }


    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Setting hasMessage makes refreshViews reveal the message view, even for an empty string. It
     * also stops the default title from being added.
     */
    public PublicAlertDialog setMessage(String msg) {
        hasMessage = true;
        if ("".equals(msg)) {
            messageText.setText("");
        } else {
            messageText.setText(msg);
        }
        return this;
    }

    public PublicAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Empty text falls back to the default cancel label. A click runs the caller's listener first
     * and then dismisses, so the listener never has to close the dialog itself.
     */
    public PublicAlertDialog setNegativeButton(final String text, final View.OnClickListener listener) {
        hasNegativeButton = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }

    /**
     * Follows the same pattern as setNegativeButton: empty text falls back to the default confirm
     * label, and a click runs the listener and then dismisses.
     */
    public PublicAlertDialog setPositiveButton(final String text, final View.OnClickListener listener) {
        hasPositiveButton = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }

    /**
     * Marks a title as present even when it is empty. An empty title leaves the view hidden, and
     * because hasTitle is now set, refreshViews will not add the default title either.
     */
    public PublicAlertDialog setTitle(String title) {
        hasTitle = true;
        if ("".equals(title)) {
            titleText.setText("");
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        return this;
    }

}
