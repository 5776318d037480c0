/*
 * Base navigation contract whose one action is going back.
 */
package com.bralefen.bossclub.router;

public interface BaseBossClubRouter {
    /**
     * 返回
     */
    void goBack();
}
