package com.bralefen.bean.task;

/**
 * How long (seconds) the user watched one room.
 */
public class TaskRecordBean {
    public String roomid;
    public long duration;
}
