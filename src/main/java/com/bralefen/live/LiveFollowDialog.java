/*
 * Builds its view once in the constructor from the anchor and routes the button to follow, which
 * sends a follow request tagged with liveId and FROM. Success toasts and dismisses; failure toasts
 * but leaves the dialog open for another tap. showDialog places the window before showing it;
 * plain show() keeps the default placement.
 */
package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

/**
 * The reminder at the bottom of a watched live that asks the viewer to follow its anchor: the
 * anchor's picture and name, and a button that follows them (from this live) and closes.
 */
public class LiveFollowDialog extends Dialog {
    static final String FROM = "live_follow_dialog";

    private final AuchorBean anchor;
    private final String liveId;

    public LiveFollowDialog(Context context, AuchorBean anchor, String liveId) {
        super(context);
        this.anchor = anchor;
        this.liveId = liveId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_follow_dialog_golive);
        setCanceledOnTouchOutside(true);
        TextView nameView = findViewById(R.id.live_follow_name_golive);
        SimpleDraweeView avatarView = findViewById(R.id.live_follow_avatar_golive);
        // A null anchor leaves the name and avatar as the layout sets them; the button then only
        // closes the dialog.
        if (anchor != null) {
            nameView.setText(anchor.nickname);
            // An empty avatar skips the load, so the view keeps what the layout gives it.
            if (!TextUtils.isEmpty(anchor.avatar)) {
                FrescoImageLoader.getInstance().loadImage(avatarView, anchor.avatar, "follow");
            }
        }
        findViewById(R.id.live_follow_button_golive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
    }

    void follow() {
        // Without an anchor uid there is nothing to follow, so the tap closes the dialog and sends
        // no request.
        if (anchor == null || TextUtils.isEmpty(anchor.uid)) {
            dismiss();
            return;
        }
        UserNetHelper.follow(anchor.uid, liveId, FROM, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.golive_follow_done));
                dismiss();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // An empty server message falls back to the default failure text.
                ToastUtils.showToast(getContext(), TextUtils.isEmpty(msg) ? getContext().getString(R.string.golive_follow_failed) : msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        });
    }

    /** Shows the reminder along the bottom of the screen. */
    public void showDialog() {
        Window window = getWindow();
        // With no window the placement is skipped and the dialog still shows.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width plus bottom gravity makes a strip across the bottom; the changed
            // attributes only take effect once passed back through setAttributes.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        show();
    }
}
