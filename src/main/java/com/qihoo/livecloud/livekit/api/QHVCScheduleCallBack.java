package com.qihoo.livecloud.livekit.api;

/**
 * Receives scheduling results; status below zero marks a failure, with type choosing how first and
 * second are read.
 */
public interface QHVCScheduleCallBack {
    /**
     * @param status 0:成功 　小于0：异常, -1003:service returns error,-1004 returns error code
     * @param type   错误类型。目前只用到1和2. 1: __LINE__ 2:serialize error  3: service response error
     * @param first  websocket大阶段__FILE__，其它业务 __FUNCTION__
     * @param second 错误的方法名称或情况
     * @param third  调用时间
     */
    void scheduleCallback(int status, int type, String first, String second, String third);
}
