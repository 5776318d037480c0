package com.bralefen.kmusic.bean.search;

import java.util.List;

/**
 * One entry of a song list from the music search and song pages: the song and its singers.
 */
public class Songs {
    public Song song;
    public List<Singer> singer;
}
