package com.bralefen.kmusic.bean.search;

/** A page of songs as the hot-song and karaoke lists and the anchor's sung list come. */
public class SungBean extends BaseSongBean {
}
