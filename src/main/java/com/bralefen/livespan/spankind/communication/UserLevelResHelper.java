package com.bralefen.livespan.spankind.communication;

import com.bralefen.bean.UserLevelConfigType;

/**
 * Pass-through to the app's level resources; the application assigns resInterface at start.
 * Until then no icon (0), no colour (0) and no high level are reported.
 */
public class UserLevelResHelper implements UserLevelResInterface {

    public static UserLevelResInterface resInterface;

    @Override
    public int getLevelIcon(UserLevelConfigType levelBean) {
        return resInterface == null ? 0 : resInterface.getLevelIcon(levelBean);
    }

    @Override
    public boolean isHighLevel(int level) {
        return resInterface != null && resInterface.isHighLevel(level);
    }

    @Override
    public int getLevelColor(int level) {
        return resInterface == null ? 0 : resInterface.getLevelColor(level);
    }
}
