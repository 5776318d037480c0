package com.bralefen.newimchat.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.utils.DisplayUtils;

/**
 * A private chat (ImChatView) as a panel over the current screen, half the screen high unless a
 * height is given; full width in portrait, the right half in landscape. Closing the chat's bar
 * dismisses it.
 */
public class ImChatDialog extends Dialog {

    private final ImChatView chatView;
    private final int height;
    private final boolean horizontal;
    private int enterSource;

    /** @param type the chat type; @param from where the chat is opened (session type) */
    public ImChatDialog(FragmentActivity activity, int type, AuchorBean anchor, int from,
                        boolean isLiving, boolean horizontal, int height) {
        this(activity, new ImChatView(type, anchor, activity, from, false, horizontal, height), horizontal, height);
    }

    public ImChatDialog(FragmentActivity activity, int type, String uid, int from, boolean isLiving,
                        boolean horizontal) {
        this(activity, new ImChatView(type, uid, activity, from, false, horizontal, 0), horizontal, 0);
    }

    /** A chat with anchor, opened from another chat (mode 1 or 2 with otherUid). */
    public ImChatDialog(FragmentActivity activity, int type, String uid, int from, AuchorBean anchor,
                        boolean isLiving, boolean horizontal, int mode, long otherUid, int height) {
        this(activity, anchor != null
                ? new ImChatView(type, anchor, activity, from, false, horizontal, height)
                : new ImChatView(type, uid, activity, from, false, horizontal, height), horizontal, height);
        chatView.setCallBackType(mode);
    }

    private ImChatDialog(FragmentActivity activity, ImChatView view, boolean horizontal, int height) {
        super(activity);
        this.chatView = view;
        this.horizontal = horizontal;
        this.height = height > 0 ? height : DisplayUtils.getScreenHeight() / 2;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = view.getView();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        setContentView(content);
        view.setChatClickListener(new ChatClickListerner() {
            @Override
            public void onChatClick(int type) {
                dismiss();
            }
        });
        setOnDismissListener(d -> chatView.onDestroy());
    }

    public static ImChatDialog show(String uid, Activity activity, int height) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return null;
        }
        ImChatDialog d = new ImChatDialog((FragmentActivity) activity, 4, uid, 0, false, DisplayUtils.isLandscape());
        d.resize(height);
        d.show();
        return d;
    }

    /** Opens the chat with uid; source says where the request came from. */
    public static ImChatDialog show(String uid, Activity activity, String source) {
        return show(uid, activity, 0);
    }

    /** The chat with the given user id, as a number. */
    public static ImChatDialog showChatDialog(long uid, Activity activity, int height) {
        return show(String.valueOf(uid), activity, height);
    }

    private int panelHeight = 0;

    private void resize(int h) {
        panelHeight = h;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = horizontal ? DisplayUtils.getScreenWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = panelHeight > 0 ? panelHeight : height;
            lp.gravity = horizontal ? Gravity.END | Gravity.BOTTOM : Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        chatView.onStart();
        chatView.onResume();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setChatMode(int mode) {
        chatView.setCallBackType(mode);
    }

    public void setLivingRoomListener(LivingRoomListener listener) {
        chatView.setLivingRoomListener(listener);
    }

    /** Where the chat was entered from, for the statistics. */
    public void setEnterSource(int source) {
        enterSource = source;
    }
}
