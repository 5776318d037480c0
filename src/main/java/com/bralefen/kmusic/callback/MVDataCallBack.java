package com.bralefen.kmusic.callback;

import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;

import java.util.List;

/**
 * The user's recorded music videos, read from the local store.
 */
public interface MVDataCallBack {

    void onSuccess(List<MVAdapterBean> list);

    void onFailure(int result);
}
