package com.bralefen.live.audience.adapter;

import com.bralefen.bean.ClubBean;

/** The anchor's fans club, shown as the first row of a room's viewer list. */
public class ClubItem {
    public final ClubBean club;

    public ClubItem(ClubBean club) {
        this.club = club;
    }
}
