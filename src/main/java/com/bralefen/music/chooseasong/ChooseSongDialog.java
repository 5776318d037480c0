package com.bralefen.music.chooseasong;

import android.content.Context;

import com.bralefen.dialog.CustomBottomDialog;
import com.ixvavan.kuaiya.R;

/**
 * Asks whether the tapped song is the one: yes (the positive button) or no. The song lists set the
 * listener that hears the answer on each tap.
 */
public class ChooseSongDialog extends CustomBottomDialog {

    public ChooseSongDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.choose_song_ask_me));
        setConfirmText(context.getString(R.string.choose_song_yes_me));
        setCancelText(context.getString(R.string.choose_song_no_me));
    }
}
