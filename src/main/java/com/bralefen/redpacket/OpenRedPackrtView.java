/*
 * Builds the red bag envelope dialog in code: a red vertical layout with the sender's nickname,
 * the bag's comment (or a default line) and one action button whose text and handler depend on
 * mode. In mode 0 the button calls rob, which asks the chat kit for a share; on success it marks
 * the body taken, updates the stored message and calls showDetail. showDetail dismisses this
 * dialog and requests the bag's detail through GetRedBagDetailCallback, so its answer arrives on
 * the main thread, where a SubsisiaryRedPacketDialog shows it. Every other mode's button goes
 * straight to showDetail.
 */
package com.bralefen.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;

/**
 * The envelope of a group chat's red bag. Mode 0: it can still be opened; Open takes a share and
 * then shows the bag's detail. Mode 1: all taken; mode 2: expired; both lead to the detail.
 */
public class OpenRedPackrtView extends Dialog {
    private final Activity activity;
    private final Message message;
    private final RedBagMessageBody body;

    public OpenRedPackrtView(Activity activity, DialogPackageInfoBean status, Message message, RedBagMessageBody body, int mode) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.body = body;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Twenty density-independent pixels turned into pixels: at density 3 this is 60 px on each
        // side.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFE8453C);
        // A null status or an empty nickname leaves this line blank rather than failing.
        root.addView(text(status != null && !TextUtils.isEmpty(status.nickname) ? status.nickname : ""));
        root.addView(text(!TextUtils.isEmpty(body.getComment()) ? body.getComment() : activity.getString(R.string.red_packet_default_comment)));
        Button action = new Button(activity);
        if (mode == 0) {
            action.setText(R.string.red_bag_open);
            action.setOnClickListener(v -> rob());
        } else {
            // Mode 2 gets the expired text; any other nonzero mode, 1 included, gets the
            // has_not_got text.
            root.addView(text(activity.getString(mode == 2 ? R.string.red_bag_expired : R.string.red_bag_has_not_got)));
            action.setText(R.string.red_bag_see_detail);
            action.setOnClickListener(v -> showDetail());
        }
        root.addView(action);
        setContentView(root);
    }

    public void dismissView() {
        dismiss();
    }

    private TextView text(String value) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(16);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 8, 0, 8);
        return view;
    }

    /** Takes a share; the bag is marked taken in the message store and its detail shown. */
    private void rob() {
        // Both answers are moved onto the UI thread with runOnUiThread before they touch views or
        // start dialogs.
        QChatKitAgent.robRedBag(body.getTsId(), body.getSender(), 0, "group_chat", new QChatCallback() {
            @Override
            public void onSuccess(Object content) {
                // The local status is set before asyncUpdateMessage, so the stored message carries
                // the taken state.
                body.setLocalStatus(RedBagMessageBody.LOCAL_STATUS_GOT);
                QChatKitAgent.asyncUpdateMessage(message, null);
                activity.runOnUiThread(() -> showDetail());
            }

            @Override
            public void onError(int code, String errmsg) {
                // An empty error text falls back to the network exception string.
                activity.runOnUiThread(() -> ToastUtils.showToast(AppEnvLite.getContext(),
                        TextUtils.isEmpty(errmsg) ? activity.getString(R.string.red_bag_network_exception) : errmsg));
            }
        });
    }

    private void showDetail() {
        // This envelope is closed first; the detail appears as a separate dialog only once its
        // answer arrives.
        dismiss();
        QChatKitAgent.getRedBagDetail(body.getSender(), body.getTsId(), new GetRedBagDetailCallback(new QChatCallback<DialogPackageInfoBean>() {
            @Override
            public void onSuccess(DialogPackageInfoBean detail) {
                // A null detail, or an activity already finishing, shows nothing, so no dialog is
                // opened on a closing screen.
                if (detail != null && !activity.isFinishing()) {
                    new SubsisiaryRedPacketDialog(activity, detail, body.getSender(), false).show();
                }
            }

            @Override
            public void onError(int code, String errmsg) {
                ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(errmsg) ? activity.getString(R.string.red_bag_network_exception) : errmsg);
            }
        }));
    }
}
