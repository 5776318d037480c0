package com.bralefen.kmusic.bean.search;

/** A page of the songs a search found. */
public class SearchBean extends BaseSongBean {
}
