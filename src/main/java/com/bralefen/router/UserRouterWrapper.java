/*
 * Looks up the UserRouter provider through ARouter, returning null instead of throwing when the
 * lookup fails, so callers must check for null.
 */
package com.bralefen.router;

import com.alibaba.android.arouter.launcher.ARouter;

public class UserRouterWrapper {
    public static UserRouter getUserRouter() {
        try {
            return ARouter.getInstance().navigation(UserRouter.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
