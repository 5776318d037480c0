package com.bralefen.bean.task;

/**
 * One task report sent to the task server: the task id (31 going live, 32 watching), the user,
 * the ticket and category the live start handed out, the rooms involved (ext, a JSON text) and
 * the last rooms watched (roomids, comma-separated).
 */
public class TaskReqBean {
    public int taskid;
    public String uid;
    public String ticket;
    public String catestr;
    public String ext;
    public String roomids;

    @Override
    public String toString() {
        return "TaskReqBean{taskid=" + taskid + ", uid='" + uid + "', ticket='" + ticket + "', catestr='" + catestr
                + "', ext='" + ext + "', roomids='" + roomids + "'}";
    }
}
