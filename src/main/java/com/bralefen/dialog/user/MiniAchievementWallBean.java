package com.bralefen.dialog.user;

/**
 * The achievement wall on the profile card: the icon of the newest achievement and how many the
 * user has.
 */
public class MiniAchievementWallBean {
    public String icon;
    public int count;
}
