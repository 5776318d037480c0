/*
 * Base for host-supplied actions that AppCommonHelper runs. isWorking is the busy flag the helper
 * uses to queue calls that come with a listener.
 */
package com.qihoo.qchatkit.appintf.common;

public abstract class AppCommonAction {

    protected boolean isWorking;

    public AppCommonAction() {

    }

    /**
     * 执行请求操作
     *
     * @param args
     */
    public abstract Object run(Object... args);

}
