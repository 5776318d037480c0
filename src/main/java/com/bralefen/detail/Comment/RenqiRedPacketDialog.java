/*
 * Builds the red packet dialog in code, with no layout file: a red vertical column of text rows
 * over one open button. The rows are filled from the parceled info, or from the detail when no
 * info was passed. The count and queue rows can change while the dialog is open through
 * updateCountTime and updateStatus. Each of these stores the value and redraws only once the row
 * views exist. The open button and the dialog's dismissal reach the host only through the red
 * packet group listener, so it must be set before either happens for the host to hear of it.
 */
package com.bralefen.detail.Comment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bralefen.bean.RenqiRedPacketDetailBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.utils.TimeUtils;
import com.ixvavan.kuaiya.R;

/**
 * The popularity red packet of a live (PackageManager fills its arguments: "packageinfo",
 * "packagedetail", "hostUid", "feedId", "type"): who sent it, how much, its rule, the countdown
 * and the viewer's place in the queue. Opening asks the red packet group to grab it.
 */
public class RenqiRedPacketDialog extends DialogFragment {

    /**
     * Set by the host before the dialog is shown. While it is null, the open button does nothing
     * and a dismissal only closes the dialog.
     */
    private RedPacketGroup.OnRedPacketListener onRedPacketListener;
    private OpenShareRedPacketListener openShareRedPacketListener;
    private RenqiRedPacketInfo info;
    private RenqiRedPacketDetailBean detail;
    private String feedId;
    private TextView countView;
    private TextView statusView;
    /**
     * -1 means no value has been pushed yet, and the same holds for status. onCreateDialog then
     * seeds the count from info.leftTime and the queue place from info.queueNum. A value pushed
     * before the dialog was built is kept as it is: for example, updateCountTime(30) while
     * countView is still null stores 30, and onCreateDialog leaves it alone because it is not
     * below zero.
     */
    private long countTime = -1;
    private int status = -1;

    public void setOnRedPacketListener(RedPacketGroup.OnRedPacketListener listener) {
        this.onRedPacketListener = listener;
    }

    public void setOpenShareRedPacketListener(OpenShareRedPacketListener listener) {
        this.openShareRedPacketListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments an empty bundle stands in, so info, detail and feedId all read as null
        // and every row stays blank.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        info = args.getParcelable("packageinfo");
        detail = args.getParcelable("packagedetail");
        feedId = args.getString("feedId");

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels and rounded. At a density of 2.75 that gives 44 px on each
        // side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFE8453C);

        TextView senderView = addText(root, 16);
        TextView amountView = addText(root, 20);
        TextView ruleView = addText(root, 12);
        countView = addText(root, 14);
        statusView = addText(root, 14);
        Button open = new Button(requireContext());
        open.setText(R.string.renqi_red_packet_open_watch);
        root.addView(open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRedPacketListener != null) {
                    // Grabbing is left to the group listener. The dialog stays open and sends no
                    // request of its own.
                    onRedPacketListener.onRedPacketAction(true, feedId, null, info, false);
                }
            }
        });

        if (info != null) {
            senderView.setText(info.senderUserInfo == null ? "" : info.senderUserInfo.nickname);
            amountView.setText(getString(R.string.renqi_red_packet_amount_watch, info.amount, info.num));
            ruleView.setText(info.rule);
            if (countTime < 0) {
                countTime = info.leftTime;
            }
            if (status < 0) {
                status = info.queueNum;
            }
        } else if (detail != null) {
            senderView.setText(detail.senderUserInfo == null ? "" : detail.senderUserInfo.nickname);
            amountView.setText(getString(R.string.renqi_red_packet_amount_watch, detail.amount, detail.num));
            ruleView.setText(detail.rule);
            open.setVisibility(View.GONE);
        }
        // Run once here so that seeded values, or values pushed before the views existed, appear
        // as soon as the rows are built.
        showCount();
        showStatus();

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    private TextView addText(LinearLayout root, int sp) {
        TextView view = new TextView(requireContext());
        view.setTextSize(sp);
        view.setTextColor(0xFFFFF3C4);
        view.setGravity(Gravity.CENTER);
        root.addView(view);
        return view;
    }

    /** The time left before the packet can be opened. */
    public void updateCountTime(long countTime) {
        this.countTime = countTime;
        showCount();
    }

    /** The viewer's place in the grab queue. */
    public void updateStatus(int status) {
        this.status = status;
        showStatus();
    }

    private void showCount() {
        if (countView != null) {
            // A time of zero or less clears the row instead of showing a countdown.
            countView.setText(countTime > 0 ? "倒计时：" + TimeUtils.formatCountdown(countTime) : "");
        }
    }

    private void showStatus() {
        if (statusView != null) {
            // Only a place above zero is shown. Zero or -1 leaves the row empty.
            statusView.setText(status > 0 ? getString(R.string.renqi_red_packet_queue_watch, status) : "");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The group hears of every close, whether it comes from the user, from the host or after a
        // grab.
        super.onDismiss(dialog);
        if (onRedPacketListener != null) {
            onRedPacketListener.onDialogDismissed();
        }
    }
}
