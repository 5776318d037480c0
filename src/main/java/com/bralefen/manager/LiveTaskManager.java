package com.bralefen.manager;

import com.bralefen.bean.task.TaskReqBean;

/**
 * Reports the host's live tasks (a live started in a room) to the task server while the live
 * screen is open; after release() nothing more is reported.
 */
public class LiveTaskManager {
    private volatile boolean released;

    public void submitTask(String roomId, TaskReqBean request) {
        if (released || request == null) {
            return;
        }
        TaskManager.getInstance().doTask(request, null);
    }

    public void reportTask(String roomId, TaskReqBean request) {
        submitTask(roomId, request);
    }

    public void release() {
        released = true;
    }
}
