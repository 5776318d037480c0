package com.bralefen.bean.task;

/**
 * Posted when a task made progress; type tells which task (TYPE_SUN_TASK, the sunshine task of
 * the live room).
 */
public class TaskProgressEventBean {
    public static final int TYPE_SUN_TASK = 1;

    public int type;

    public TaskProgressEventBean(int type) {
        this.type = type;
    }
}
