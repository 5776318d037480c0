/*
 * Shows a PKInviteDialog for an invite with a 5-second limit and records each listener answer into
 * a shared string. One test checks that an unanswered invite is rejected exactly once when the
 * answer time ends. The other checks that release() stops any answer at all.
 */
package com.prinono.zego.lianmaipk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Looper;

import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PKInviteDialogTest {

    /**
     * Each answer appends its own token, so a doubled answer would show as a repeated token.
     */
    private final StringBuilder answers = new StringBuilder();

    private PKInviteDialog showInvite() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PKInviteDialog dialog = new PKInviteDialog(activity, 0);
        LianmaiPkInvitedInfoBean info = new LianmaiPkInvitedInfoBean();
        info.uid = "42";
        info.username = "Anchor";
        info.time_limit = 5;
        dialog.setInvitedInfo(info);
        dialog.setInvitedListener(new PKInviteDialog.InvitedListener() {
            @Override
            public void onAccept() {
                answers.append("accept;");
            }

            @Override
            public void onReject() {
                answers.append("reject;");
            }
        });
        dialog.showDialog();
        return dialog;
    }

    @Test
    public void unansweredInviteIsRejectedOnceWhenTheAnswerTimeEnds() {
        PKInviteDialog dialog = showInvite();
        // One second before PKInviteDialog.ANSWER_SECONDS has passed, nothing has been answered
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PKInviteDialog.ANSWER_SECONDS - 1));
        assertEquals("", answers.toString());
        // The 5 extra seconds give room for a second reject, but only one is recorded, and the
        // dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("reject;", answers.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void releasedInviteNeverAnswers() {
        PKInviteDialog dialog = showInvite();
        // Releasing the dialog before the time ends means even 30 seconds of idling give no
        // answer.
        dialog.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("", answers.toString());
    }
}
