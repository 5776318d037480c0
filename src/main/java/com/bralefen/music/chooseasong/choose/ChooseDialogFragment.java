package com.bralefen.music.chooseasong.choose;

import androidx.fragment.app.DialogFragment;

/**
 * The song chooser a viewer opens from the live room (PlayView.showChooseSongDialog). Its arguments
 * carry the room's "liveid" and the anchor's "uid"; the callback hears about the chosen song.
 */
public class ChooseDialogFragment extends DialogFragment {

    /** Told about the song the viewer picks in the chooser. */
    public interface OnSeleteMusicCallBack {
    }

    private OnSeleteMusicCallBack callBack;

    public void setCallBack(OnSeleteMusicCallBack callBack) {
        this.callBack = callBack;
    }
}
