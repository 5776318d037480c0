/*
 * Sends each task report as one request to the doTask endpoint and reports back through an
 * optional callback. doTask copies six fields of the request bean into post parameters, queues the
 * request on HttpClient and returns at once. Later the listener hands the callback either the
 * parsed response or null on failure, always paired with the same request object, so the caller
 * can tell which report was answered.
 */
package com.bralefen.manager;

import com.bralefen.bean.task.TaskCallBack;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.bean.task.TaskRespBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Reports a finished task (watching, going live...) to the task server. The callback hears the
 * answer, or null when the report failed, with the report it answers.
 */
public class TaskManager {
    static final String DO_TASK = "https://" + HttpConstant.HOST + "/task/doTask";
    private static final TaskManager INSTANCE = new TaskManager();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * The request must not be null, because its fields are read below whether or not a callback is
     * given. The callBack may be null, and then the outcome is simply dropped.
     */
    public void doTask(final TaskReqBean request, final TaskCallBack callBack) {
        ModelRequest<TaskRespBean> http = new ModelRequest<>(1, DO_TASK, new ModelRequestListener<TaskRespBean>() {
            @Override
            public void onResponse(TaskRespBean response) {
                if (callBack != null) {
                    callBack.onResult(request, response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, TaskRespBean response) {
                if (callBack != null) {
                    callBack.onResult(request, null);
                }
            }

            @Override
            public void onAsyncResponse(TaskRespBean response) {
            }
        });
        http.addPostParameter("taskid", String.valueOf(request.taskid));
        http.addPostParameter("uid", request.uid);
        http.addPostParameter("ticket", request.ticket);
        http.addPostParameter("catestr", request.catestr);
        http.addPostParameter("ext", request.ext);
        http.addPostParameter("roomids", request.roomids);
        HttpClient.addRequest(http);
    }
}
