package com.bralefen.bean.task;

import java.util.List;

/**
 * The watch records sent with a watching task, as {"rooms":[...]}.
 */
public class TaskRecordListBean {
    public List<TaskRecordBean> rooms;
}
