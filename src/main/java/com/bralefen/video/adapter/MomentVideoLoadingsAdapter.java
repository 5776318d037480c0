package com.bralefen.video.adapter;

import com.bralefen.moment.bean.MomentItemBean;

/** Pages of recorded moments of a live: the moment's video id and cover. */
public class MomentVideoLoadingsAdapter extends BaseLoadingsAdapter {

    @Override
    protected String getFeedId(Object item) {
        return item instanceof MomentItemBean ? ((MomentItemBean) item).videoid : null;
    }

    @Override
    protected String getCoverUrl(Object item) {
        return item instanceof MomentItemBean ? ((MomentItemBean) item).cover : null;
    }
}
