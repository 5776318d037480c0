package com.bralefen.kmusic.bean.search;

/** A page of the songs the audience asked for in a live room. */
public class SelectedSongBean extends BaseSongBean {
}
