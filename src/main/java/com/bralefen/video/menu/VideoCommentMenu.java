package com.bralefen.video.menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvavan.kuaiya.R;

/**
 * The menu of a comment the user may act on (their own, or any comment on their own feed): reply
 * to it, delete it, or cancel. The dialog shows at the bottom; the listener (set before or after
 * show) decides, and dismisses it.
 */
public class VideoCommentMenu {

    private CommentActionListener actionListener;

    public interface CommentActionListener {
        void onCancel(Dialog dialog);

        void onReply(Dialog dialog);

        void onDelete(Dialog dialog);
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public Dialog show(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.video_comment_menu);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.findViewById(R.id.video_comment_menu_reply).setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onReply(dialog);
            }
        });
        dialog.findViewById(R.id.video_comment_menu_delete).setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onDelete(dialog);
            }
        });
        dialog.findViewById(R.id.video_comment_menu_cancel).setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onCancel(dialog);
            } else {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
