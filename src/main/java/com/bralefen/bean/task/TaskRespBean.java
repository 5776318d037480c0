package com.bralefen.bean.task;

import com.lidroid.xutils.BaseBean;

/**
 * The task server's answer to a task report.
 */
public class TaskRespBean extends BaseBean {
}
