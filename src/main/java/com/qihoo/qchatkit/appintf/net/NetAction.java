/*
 * Host-implemented network request: AsyncNetHelper sets mActionListener before calling request,
 * and the implementation must answer through it to free isWorking.
 */
package com.qihoo.qchatkit.appintf.net;

/**
 * 请求发起封装。由外部来实现并注册，然后内部自动调用。
 */
public abstract class NetAction {

    protected boolean isWorking;

    protected NetActionListener mActionListener;

    public NetAction() {

    }

    /**
     * 执行请求操作
     *
     * @param args
     */
    public abstract void request(String... args);

}
