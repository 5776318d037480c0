package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.search.SearchBean;

/** Told a page of a song search, or the error number. */
public interface KSearchMusicCallBack {
    void onSuccess(SearchBean bean);

    void onFail(int errno);
}
