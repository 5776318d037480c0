package com.bralefen.kmusic.bean.search;

/**
 * One entry of a song list from the music search and song pages.
 */
public class Songs {
}
