package com.bralefen.lashou.view;

import android.widget.TextView;

import com.bralefen.lashou.bean.LashouSubscriptPKBean;
import com.ixvavan.kuaiya.R;

/**
 * Marks one side of a finished PK in the activities sheet by its state: 1 won, 2 lost, anything
 * else a draw. The winner keeps a full avatar; the loser's is dimmed. The text shows the outcome
 * after the score.
 */
public final class PKStatusSetting {

    public static final int STATE_WIN = 1;
    public static final int STATE_LOSE = 2;

    private PKStatusSetting() {
    }

    public static void applyStatus(PKSimpleDraweeView avatar, TextView scoreView, LashouSubscriptPKBean.UserInformation user) {
        if (user == null) {
            return;
        }
        int outcome;
        if (user.state == STATE_WIN) {
            outcome = R.string.pk_subscript_win;
        } else if (user.state == STATE_LOSE) {
            outcome = R.string.pk_subscript_lose;
        } else {
            outcome = R.string.pk_subscript_draw;
        }
        if (avatar != null) {
            avatar.setAlpha(user.state == STATE_LOSE ? 0.5f : 1f);
        }
        if (scoreView != null) {
            String score = user.score == null ? "" : user.score;
            scoreView.setText(scoreView.getContext().getString(outcome, score));
        }
    }
}
