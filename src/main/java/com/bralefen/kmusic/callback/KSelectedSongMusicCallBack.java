package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.search.SelectedSongBean;

/** Told a page of the songs asked for in a room, or the error number. */
public interface KSelectedSongMusicCallBack {
    void onSuccess(SelectedSongBean bean);

    void onFailure(int errno);
}
