package com.aldano.h5sdk;

/**
 * 回调给activity
 */
public interface INJFragmentCallBack {

    /**
     * 获取容器的id
     */

    public int getContainerId();
}
