/*
 * Builds the envelope dialog in code and picks what its one button does. The constructor chooses
 * the sender name and greeting from whichever of the packet and the detail has them. For mode 1
 * the button hands the stored detail to SubsisiaryRedPacketDialog. For any other mode it calls
 * grab(), which sends the grab request. On success, grab() dismisses the envelope, loads the
 * detail through ImRedPacketHelper and shows it in a SubsisiaryRedPacketDialog. The listeners read
 * the final fields captured at construction, so nothing changes between tap and callback.
 */
package com.bralefen.imchat.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import org.json.JSONObject;

/**
 * The envelope of a private-chat red packet nobody has taken from yet. Mode 0: the packet can
 * still be opened; Open grabs a share and then shows the packet's detail. Mode 1: the packet is
 * used up; the envelope says so and leads to the detail.
 */
public class OpenRedPackrtView extends Dialog {
    private final Activity activity;
    private final ImRedPacketBean packet;
    private final DialogPackageInfoBean detail;
    private final boolean isGiftPlan;

    public OpenRedPackrtView(Activity activity, ImRedPacketBean packet, DialogPackageInfoBean detail, int mode, boolean isGiftPlan) {
        super(activity);
        this.activity = activity;
        this.packet = packet;
        this.detail = detail;
        this.isGiftPlan = isGiftPlan;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 20 dp converted to pixels; at density 3.0 this is 60 px on each side.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFE8453C);

        // Prefers a non-empty detail nickname, then packet.sender; with no usable nickname and a
        // null packet the title gets "".
        String sender = detail != null && !TextUtils.isEmpty(detail.nickname) ? detail.nickname : packet == null ? "" : packet.sender;
        root.addView(text(activity.getString(R.string.im_red_packet_title, sender), 18));
        // Prefers the packet's greeting over the detail's; when both are empty no greeting line is
        // added.
        String comment = packet != null && !TextUtils.isEmpty(packet.comment) ? packet.comment : detail == null ? "" : detail.comment;
        if (!TextUtils.isEmpty(comment)) {
            root.addView(text(comment, 15));
        }
        Button action = new Button(activity);
        // Only mode 1 gets the details button; every other value, not just 0, gets Open.
        if (mode == 1) {
            root.addView(text(activity.getString(R.string.im_red_packet_gone), 15));
            action.setText(R.string.im_red_packet_details);
            action.setOnClickListener(v -> {
                dismiss();
                // this.detail has the static type DialogPackageInfoBean, so the detail constructor
                // is chosen and the new dialog binds it at once.
                new SubsisiaryRedPacketDialog(activity, this.detail, 0, isGiftPlan).show();
            });
        } else {
            action.setText(R.string.im_red_packet_open);
            action.setOnClickListener(v -> grab());
        }
        root.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private TextView text(String value, int sp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // These 8s are raw pixels, unlike the dp-scaled root padding.
        view.setPadding(0, 8, 0, 8);
        return view;
    }

    /** Takes a share of the packet; on success the packet's detail (with the share) is shown. */
    private void grab() {
        // Without a packet or its id no request is sent, so the Open tap does nothing.
        if (packet == null || TextUtils.isEmpty(packet.id)) {
            return;
        }
        JsonRequest request = new JsonRequest(HttpConstant.NewRedPacket.GRAB_PACKET, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                // The server's message is shown when present, else the generic load-failed text;
                // the envelope stays open so Open can be tapped again.
                ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(errmsg)
                        ? AppEnvLite.getContext().getString(R.string.im_red_packet_load_failed) : errmsg);
            }

            @Override
            public void onResponse(JSONObject json) {
                // The envelope closes before the detail load, so a failed load afterwards leaves
                // only a toast.
                dismiss();
                ImRedPacketHelper.getInstance().checkRedPacketDetail(packet, new CheckRedPacketDetailListener() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getString(R.string.im_red_packet_load_failed));
                    }

                    @Override
                    public void onSuccess(DialogPackageInfoBean bean) {
                        // The activity may finish while the detail loads; showing a dialog on it
                        // then is skipped.
                        if (!activity.isFinishing()) {
                            new SubsisiaryRedPacketDialog(activity, bean, 0, isGiftPlan).show();
                        }
                    }
                });
            }
        });
        // The packet id goes out as the ts_id query parameter before the request is queued.
        request.addGetParameter("ts_id", packet.id);
        HttpClient.addRequest(request);
    }
}
