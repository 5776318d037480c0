package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.search.SungBean;

/** Told a page of the songs the anchor sang, or the error number. */
public interface KSungMusicCallBack {
    void onSuccess(SungBean bean);

    void onFailure(int errno);
}
