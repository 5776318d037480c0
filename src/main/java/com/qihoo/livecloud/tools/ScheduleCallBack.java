package com.qihoo.livecloud.tools;

/**
 * Result of a scheduling request: event 4 = scheduled (addrs holds the servers), 5 = failed
 * (errCode tells why).
 */
public interface ScheduleCallBack {

    void scheduleState(int event, int errCode, String sid, ServerAddrs addrs);
}
