/*
 * Shows an incoming link PK invite with its terms and counts down the answer time on the reject
 * button. showDialog fills the text, resets the count to ANSWER_SECONDS and posts a one-second
 * tick on the main thread. Each tick lowers the count, and reaching zero rejects. Accept, reject
 * and the timeout all pass through answer, whose answered flag lets only the first one reach the
 * listener. release stops the tick and drops the listener without dismissing.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;

/**
 * An anchor's invite to a link PK: who invites and on what terms (time, topic, punishment), with
 * accept and reject. An invite not answered within the answer time counts as rejected.
 */
public class PKInviteDialog extends Dialog {

    /** Seconds the invited anchor has to answer. */
    public static final int ANSWER_SECONDS = 10;

    public interface InvitedListener {
        void onAccept();

        void onReject();
    }

    /**
     * Bound to the main looper, so tick and its view updates run on the UI thread whatever thread
     * calls showDialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LianmaiPkInvitedInfoBean info;
    private InvitedListener listener;
    private TextView titleView;
    private TextView termsView;
    private Button rejectButton;
    private int secondsLeft;
    /**
     * Set by the first answer or by release, so later clicks and a late tick do nothing.
     */
    private boolean answered;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Starting at 10, the first tick after one second shows 9. The tenth tick reaches 0
            // and rejects, about ten seconds after showDialog, so 0 itself is never shown.
            secondsLeft--;
            if (secondsLeft <= 0) {
                answer(false);
                return;
            }
            updateRejectText();
            handler.postDelayed(this, 1000);
        }
    };

    public PKInviteDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        termsView = new TextView(activity);
        root.addView(titleView);
        root.addView(termsView);
        LinearLayout buttons = new LinearLayout(activity);
        rejectButton = new Button(activity);
        Button acceptButton = new Button(activity);
        acceptButton.setText(R.string.pk_invite_accept_media);
        rejectButton.setOnClickListener(v -> answer(false));
        acceptButton.setOnClickListener(v -> answer(true));
        buttons.addView(rejectButton);
        buttons.addView(acceptButton);
        root.addView(buttons);
        setContentView(root);
        // Back and outside taps can't close it, so the invite ends only by a button, the timeout
        // or a dismiss from outside.
        setCancelable(false);
    }

    public void setInvitedInfo(LianmaiPkInvitedInfoBean info) {
        this.info = info;
    }

    public void setInvitedListener(InvitedListener listener) {
        this.listener = listener;
    }

    /** Shows the invite and starts the answer count-down. */
    public void showDialog() {
        if (info != null) {
            // Falls back to the uid when the inviter has no username.
            String name = TextUtils.isEmpty(info.username) ? info.uid : info.username;
            titleView.setText(getContext().getString(R.string.pk_invite_title_media, name));
            StringBuilder terms = new StringBuilder();
            // The PK length is shown only when positive.
            if (info.time_limit > 0) {
                terms.append(getContext().getString(R.string.pk_invite_time_media, info.time_limit));
            }
            if (!TextUtils.isEmpty(info.topic)) {
                terms.append('\n').append(info.topic);
            }
            if (!TextUtils.isEmpty(info.punish)) {
                terms.append('\n').append(getContext().getString(R.string.pk_invite_punish_media, info.punish));
            }
            // trim drops the leading newline left when there is no time line, and gives empty text
            // when no term is set.
            termsView.setText(terms.toString().trim());
        }
        // Reset here so one dialog can be shown again for a new invite after an earlier answer.
        answered = false;
        secondsLeft = ANSWER_SECONDS;
        updateRejectText();
        // Removing any pending tick first keeps a second showDialog from running two countdowns at
        // once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        show();
    }

    private void updateRejectText() {
        rejectButton.setText(getContext().getString(R.string.pk_invite_reject_media, secondsLeft));
    }

    private void answer(boolean accept) {
        if (answered) {
            return;
        }
        answered = true;
        // answered is set and the tick removed before dismiss and the callback, so a listener that
        // calls showDialog again starts from a clean state.
        handler.removeCallbacks(tick);
        dismiss();
        if (listener != null) {
            if (accept) {
                listener.onAccept();
            } else {
                listener.onReject();
            }
        }
    }

    /** Stops the count-down without answering (the invite went away). */
    public void release() {
        // Does not dismiss. The dialog stays up if showing, but its buttons no longer do anything.
        answered = true;
        handler.removeCallbacks(tick);
        listener = null;
    }
}
