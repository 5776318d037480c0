/*
 * Worker thread that runs ARouter initialisation for the given application off the main thread;
 * its thread name is built by ShadowThread.makeThreadName.
 */
package com.bralefen.base;

import com.alibaba.android.arouter.launcher.ARouter;
import com.didiglobal.booster.instrument.ShadowThread;

class ArouterInitThread extends Thread {
    final BaseApplication application;

    ArouterInitThread(BaseApplication application, String name) {
        super(ShadowThread.makeThreadName(name, "\u200bcom.bralefen.base.BaseApplication$1"));
        this.application=application;
    }

    @Override
    public void run() {
        ARouter.init(application);
    }
}
