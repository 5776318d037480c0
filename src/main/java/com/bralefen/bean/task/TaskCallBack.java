package com.bralefen.bean.task;

/**
 * Hears the answer to a task report, with the report it answers.
 */
public interface TaskCallBack {
    void onResult(TaskReqBean request, TaskRespBean response);
}
