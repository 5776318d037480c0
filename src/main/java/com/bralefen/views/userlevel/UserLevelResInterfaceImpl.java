/*
 * Exposes the static level mappings of UserLevelConfig through the UserLevelResInterface contract,
 * using one shared instance that holds no state.
 */
package com.bralefen.views.userlevel;

import com.bralefen.bean.UserLevelConfigType;
import com.bralefen.livespan.spankind.communication.UserLevelResInterface;
import com.bralefen.views.user.UserLevelConfig;

/**
 * user level res
 */

public class UserLevelResInterfaceImpl implements UserLevelResInterface {

    /**
     * Created eagerly when the class loads. Extra instances made with the public constructor
     * behave the same, because there are no fields to differ.
     */
    private static UserLevelResInterfaceImpl instance =new UserLevelResInterfaceImpl();

    public UserLevelResInterfaceImpl (){

    }

    public static UserLevelResInterfaceImpl getInstance(){

        return  instance;
    }

    /**
     * Each override forwards its argument unchanged and returns the static result as is.
     */
    @Override
    public int getLevelIcon(UserLevelConfigType levelBean) {
        return UserLevelConfig.getLevelIcon(levelBean);
    }

    @Override
    public boolean isHighLevel(int level) {
        return UserLevelConfig.isHighLevel(level);
    }

    @Override
    public int getLevelColor(int level) {
        return UserLevelConfig.getLevelColor(level);
    }
}
