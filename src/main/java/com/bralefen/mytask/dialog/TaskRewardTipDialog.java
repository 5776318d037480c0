/*
 * A two-button dialog with caller-filled texts. The constructor inflates the layout and looks up
 * each text view once. Each button tells the optional listener which choice was made and then
 * dismisses the dialog. The setters only change texts, and the tips view is shown only once tips
 * are set.
 */
package com.bralefen.mytask.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * Asks how a task's reward is taken: the single reward (negative button) or the double one after a
 * video ad (positive button). Title, message, sub-message, tips and the button words are set by the
 * caller; either button closes the dialog after telling the listener.
 */
public class TaskRewardTipDialog extends Dialog {

    public interface ActionListener {
        void onNegativeClick(Dialog dialog);

        void onPositiveClick(Dialog dialog);
    }

    /**
     * These views are found once in the constructor, so every setter can be called before or after
     * show().
     */
    private final TextView titleView;
    private final TextView messageView;
    private final TextView subMessageView;
    private final TextView tipsView;
    private final TextView negativeButton;
    private final TextView positiveButton;
    /**
     * This may be null. Then either button only dismisses the dialog.
     */
    private ActionListener actionListener;

    public TaskRewardTipDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.task_reward_tip_dialog_me);
        titleView = findViewById(R.id.task_tip_title_me);
        messageView = findViewById(R.id.task_tip_message_me);
        subMessageView = findViewById(R.id.task_tip_sub_message_me);
        tipsView = findViewById(R.id.task_tip_tips_me);
        negativeButton = findViewById(R.id.task_tip_negative_me);
        positiveButton = findViewById(R.id.task_tip_positive_me);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so it receives the dialog while it is still
                // showing.
                if (actionListener != null) {
                    actionListener.onNegativeClick(TaskRewardTipDialog.this);
                }
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPositiveClick(TaskRewardTipDialog.this);
                }
                dismiss();
            }
        });
    }

    /**
     * This writes to the layout's own title view, not the window title that Dialog.setTitle would
     * set.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setSubMessageRes(int resId) {
        subMessageView.setText(resId);
    }

    /**
     * Setting tips also makes the tips view visible. Until then it stays as the layout leaves it.
     */
    public void setTipsText(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(View.VISIBLE);
    }

    public void setNegativeButtonRes(int resId) {
        negativeButton.setText(resId);
    }

    public void setPositiveButtonRes(int resId) {
        positiveButton.setText(resId);
    }

    /**
     * The click handlers read this field at click time, so a listener set after construction, or
     * changed later, is the one that is called.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
