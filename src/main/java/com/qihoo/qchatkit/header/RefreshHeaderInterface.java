package com.qihoo.qchatkit.header;

/**
 * Description: 下拉刷新头部需要实现
 */

public interface RefreshHeaderInterface {

    /**
     * NORMAL => REFRESH
     */
    void action_normal_to_refresh();


    /**
     * REFRESH => SUCCESS
     */
    void action_refresh_to_success();

    /**
     * REFRESH => FAILED
     */
    void action_refresh_to_failed();

    /**
     * FAILED => NORMAL
     */
    void action_failed_to_normal();

    /**
     * REFRESH => NORMAL
     */
    void action_refresh_to_normal();

    /**
     * SUCCESS => NORMAL
     */
    void action_success_to_normal();

    /**
     * NORMAL => READY
     */
    void action_normal_to_ready();

    /**
     * READY => NORMAL
     */
    void action_ready_to_normal();

    /**
     * READY => REFRESH
     */
    void action_ready_to_refresh();
}
