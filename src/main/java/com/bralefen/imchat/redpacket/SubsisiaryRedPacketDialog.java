/*
 * Shows a packet's detail as a scrolling white list of text lines. All public constructors go
 * through the private one, which builds the empty list. The detail constructor fills the list at
 * once, and the caller then calls show(). The packet constructor leaves the list empty until
 * open() loads the detail through ImRedPacketHelper, binds it and shows the dialog. bind() clears
 * the list and rebuilds it, and line() appends each row to the shared content layout.
 */
package com.bralefen.imchat.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.detail.comment.DialogPackageUser;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

/**
 * The detail of a private-chat red packet: whose it is, its greeting, how much of it is taken
 * and by whom (the luckiest taker marked). Amounts are coins, or gifts for a gift-plan packet.
 * Built from a packet, open() asks the server for the detail first; built from a detail, show()
 * shows it at once.
 */
public class SubsisiaryRedPacketDialog extends Dialog {
    private final Activity activity;
    private final ImRedPacketBean packet;
    private final boolean isGiftPlan;
    /**
     * Holds every row; line() appends to it and bind() empties it first.
     */
    private final LinearLayout content;

    public SubsisiaryRedPacketDialog(Activity activity, ImRedPacketBean packet, int packetType, boolean isGiftPlan) {
        // A dialog built this way has no rows until open() succeeds.
        this(activity, packet, null, isGiftPlan);
    }

    public SubsisiaryRedPacketDialog(Activity activity, DialogPackageInfoBean detail, int packetType, boolean isGiftPlan) {
        this(activity, null, detail, isGiftPlan);
    }

    private SubsisiaryRedPacketDialog(Activity activity, ImRedPacketBean packet, DialogPackageInfoBean detail, boolean isGiftPlan) {
        super(activity);
        this.activity = activity;
        this.packet = packet;
        this.isGiftPlan = isGiftPlan;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 48 px at density 3.0.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        setContentView(scroll);
        // With no detail the list stays empty until open() binds one.
        if (detail != null) {
            bind(detail);
        }
    }

    /** Loads the packet's detail and shows it; a failed load only shows a notice. */
    public void open() {
        ImRedPacketHelper.getInstance().checkRedPacketDetail(packet, new CheckRedPacketDetailListener() {
            @Override
            public void onFailure() {
                ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getString(R.string.im_red_packet_load_failed));
            }

            @Override
            public void onSuccess(DialogPackageInfoBean bean) {
                // If the activity is finishing when the detail arrives, nothing is bound or shown.
                if (activity.isFinishing()) {
                    return;
                }
                bind(bean);
                show();
            }
        });
    }

    private void bind(DialogPackageInfoBean detail) {
        // Clearing first keeps a second bind from adding its rows below the first.
        content.removeAllViews();
        String unit = activity.getString(isGiftPlan ? R.string.im_red_packet_unit_gift : R.string.im_red_packet_unit_coin);
        // Falls back to the sender's uid when the nickname is empty.
        TextView title = line(activity.getString(R.string.im_red_packet_title, TextUtils.isEmpty(detail.nickname) ? detail.senderuid : detail.nickname), 18);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        if (!TextUtils.isEmpty(detail.comment)) {
            line(detail.comment, 14).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The reader's own share is shown only when it is above zero.
        if (detail.mamountself > 0) {
            line(activity.getString(R.string.im_red_packet_self, detail.mamountself, unit), 16).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Counts every list entry, including null ones that the loop below skips.
        int taken = detail.receivers == null ? 0 : detail.receivers.size();
        // The taken total is amount minus remaount: amount 100 and remaount 30 give "70 of 100".
        line(activity.getString(R.string.im_red_packet_summary, taken, detail.shares, detail.amount - detail.remaount, detail.amount, unit), 13);
        if (detail.receivers != null) {
            for (DialogPackageUser user : detail.receivers) {
                if (user == null) {
                    continue;
                }
                String text = user.getVerifiedName() + "  " + user.amount + " " + unit;
                // A taker is marked luckiest only when luckyBoy is non-empty and equals the
                // taker's t_uid.
                if (!TextUtils.isEmpty(detail.luckyBoy) && TextUtils.equals(detail.luckyBoy, user.t_uid)) {
                    text = text + "  " + activity.getString(R.string.im_red_packet_lucky);
                }
                line(text, 14);
            }
        }
    }

    private TextView line(String text, int sp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.DKGRAY);
        view.setPadding(0, 6, 0, 6);
        // Rows span the full width; the view is returned so callers can set its gravity after it
        // is added.
        content.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
