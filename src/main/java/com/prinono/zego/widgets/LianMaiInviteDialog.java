package com.prinono.zego.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

/**
 * Asks to confirm a link with one user (an applying viewer, or an invite between rooms): the
 * user's name and a confirm button. Cancelling it is left to the caller's cancel listener.
 * The statics check that the link engine (a module loaded on demand) is there before a link starts.
 */
public class LianMaiInviteDialog extends Dialog {

    public interface OnInviteListener {
        void onAccept(int type, SlaveLink link);
    }

    protected final boolean landscape;
    protected final TextView messageView;
    private final Button confirmButton;
    private OnInviteListener inviteListener;
    private int type;
    private SlaveLink link;

    public LianMaiInviteDialog(Context context, boolean landscape) {
        super(context);
        this.landscape = landscape;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.lianmai_invite_confirm_media);
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (inviteListener != null && link != null) {
                inviteListener.onAccept(type, link);
            }
        });
        root.addView(messageView);
        root.addView(confirmButton);
        setContentView(root);
    }

    public void setInviteListener(OnInviteListener listener) {
        this.inviteListener = listener;
    }

    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
    }

    /** Shows the dialog for this user; type is the list it came from (0 applies, 1 friends, 2 suggests). */
    public void showInvite(int type, SlaveLink link) {
        this.type = type;
        this.link = link;
        messageView.setText(getContext().getString(messageRes(), displayName(link)));
        show();
    }

    protected int messageRes() {
        return R.string.lianmai_invite_viewer_media;
    }

    protected static String displayName(SlaveLink link) {
        AuchorBean user = link == null ? null : link.getGuest() != null ? link.getGuest() : link.getAuthor();
        return user == null ? "" : user.getVerifiedName();
    }

    /**
     * True when the link engine is not loaded yet: its download starts (or goes on) and the
     * listener hears how it ends, so the link can start then.
     */
    public static boolean showIfNeeded(Activity activity, final DownloadIndicatorDialog.DownloadListener listener) {
        final DynamicLoaderMgr loader = DynamicLoaderMgr.getInstance();
        if (loader.isDownloadFinished()) {
            return false;
        }
        if (activity != null) {
            ToastUtils.showToast(activity, activity.getString(R.string.lianmai_engine_loading_media));
        }
        loader.addListener(new DynamicLoadListener() {
            @Override
            public void onProgress(float f) {
            }

            @Override
            public void onComplete(boolean succ, CompleteType type) {
                loader.removeListener(this);
                if (listener == null) {
                    return;
                }
                if (succ) {
                    listener.onComplete(type);
                } else {
                    listener.onDownloadFailed(type);
                }
            }
        });
        loader.beginDownload();
        return true;
    }

    /** A link cannot start now (its engine is still loading); see showIfNeeded. */
    public static boolean isLinkBlocked(Activity activity, DownloadIndicatorDialog.DownloadListener listener) {
        return showIfNeeded(activity, listener);
    }
}
