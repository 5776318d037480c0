package com.bralefen.livespan.spankind.communication;

import com.bralefen.bean.UserLevelConfigType;

/**
 * User level art that the span module reads from the app (level icons and colours).
 */
public interface UserLevelResInterface {

    int getLevelIcon(UserLevelConfigType levelBean);

    boolean isHighLevel(int level);

    int getLevelColor(int level);
}
