package com.bralefen.dialog.user;

import com.lidroid.xutils.BaseBean;

/**
 * The achievement wall on the profile card: the icon of the newest achievement and how many the
 * user has.
 */
public class MiniAchievementWallBean extends BaseBean {
    public String icon;
    public int count;
}
