package com.bralefen.kmusic.adapter;

import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.fragment.SungMusicFragment;

/** The songs sung in the room: the song rows, a page at a time. */
public class UserCompereSungMusicAdapter extends UserSelectedUserMusicAdapter {

    public UserCompereSungMusicAdapter(SungMusicFragment fragment) {
        super(fragment);
    }

    /** The first page. */
    public void setData(BaseSongBean bean) {
        setSongs(bean);
    }

    /** A further page. */
    public void addData(BaseSongBean bean) {
        addSongs(bean);
    }
}
