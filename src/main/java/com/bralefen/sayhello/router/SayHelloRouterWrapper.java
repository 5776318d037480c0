/*
 * Looks up the SayHelloRouter service through ARouter and returns it, or returns null if the
 * lookup throws, so callers must handle null.
 */
package com.bralefen.sayhello.router;

import com.alibaba.android.arouter.launcher.ARouter;

public class SayHelloRouterWrapper {

    public SayHelloRouter getRouter() {
        SayHelloRouter router = null;
        try {
            router = ARouter.getInstance().navigation(SayHelloRouter.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return router;
    }
}
