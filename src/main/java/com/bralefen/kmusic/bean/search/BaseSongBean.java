package com.bralefen.kmusic.bean.search;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/** One page of a song list: its songs, the cursor of the next page and whether there is one. */
public class BaseSongBean extends BaseBean {
    public ArrayList<Songs> songs;
    public String offset;
    public boolean more;
}
