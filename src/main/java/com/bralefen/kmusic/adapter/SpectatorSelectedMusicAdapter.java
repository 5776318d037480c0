package com.bralefen.kmusic.adapter;

import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.fragment.SungMusicFragment;

/** The songs the audience asked for, as the anchor sees them: the song rows, a page at a time. */
public class SpectatorSelectedMusicAdapter extends UserSelectedUserMusicAdapter {

    public SpectatorSelectedMusicAdapter(SungMusicFragment fragment) {
        super(fragment);
    }

    /** The first page. */
    public void setData(SelectedSongBean bean) {
        setSongs(bean);
    }

    /** A further page. */
    public void addData(SelectedSongBean bean) {
        addSongs(bean);
    }
}
