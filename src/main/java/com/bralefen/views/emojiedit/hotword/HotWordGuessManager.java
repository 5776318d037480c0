package com.bralefen.views.emojiedit.hotword;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.NobleInvisibleHelper;

/**
 * The riddle-guessing game of a live room: the room's current riddle (handed to the room through
 * its callback, which shows it on the hot word strip and the input) and the guess card that shows
 * the riddle to the viewer, who answers in the chat.
 */
public class HotWordGuessManager {

    public interface GuessCallback {
        String getRelateId();

        void onRiddle(RiddleInfo info);

        String getAnchorUid();

        Activity getActivity();
    }

    private static final HotWordGuessManager INSTANCE = new HotWordGuessManager();

    private GuessCallback guessCallback;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;
    private RiddleInfo riddle;

    public static HotWordGuessManager getInstance() {
        return INSTANCE;
    }

    public void setGuessCallback(GuessCallback callback) {
        this.guessCallback = callback;
    }

    /** Run once a hidden (invisible noble) viewer agrees to show up for the game. */
    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        this.invisibleCallback = callback;
    }

    /** A new riddle for the room. */
    public void showRiddle(RiddleInfo info) {
        riddle = info;
        if (guessCallback != null) {
            guessCallback.onRiddle(info);
        }
    }

    /** Shows the current riddle to the viewer. */
    public void showGuess() {
        Activity activity = guessCallback == null ? null : guessCallback.getActivity();
        if (activity == null || activity.isFinishing() || riddle == null || TextUtils.isEmpty(riddle.getWord())) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(StringUtilsLite.getString(R.string.hot_word_guess_title))
                .setMessage(riddle.getWord())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void onGuessClick() {
        showGuess();
    }

    /** The room is left: its callbacks and riddle are dropped. */
    public void release() {
        guessCallback = null;
        invisibleCallback = null;
        riddle = null;
    }
}
