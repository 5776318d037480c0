/*
 * Four lookups, each turning a level and a boolean flag into an int resource id;
 * NewFansGroupIconSetting calls them through FansGroupResHelper.
 */
package com.bralefen.livespan.spankind.communication;

public interface FansGroupResInterface {

    int getBadgeIconRes(int level, boolean isAnchor);

    int getFrameIconRes(int level, boolean isAnchor);

    int getBadgeColorRes(int level, boolean isAnchor);

    int getAvatarIconRes(int level, boolean isAnchor);
}
