package com.bralefen.detail.refactor.livefeature.actionbar;

/** Posted when something ends that the task pages follow; the live ending closes the task page. */
public class TaskEventBean {

    private static final int TYPE_MY_TASK_FINISH = 1;

    public int type;

    public TaskEventBean(int type) {
        this.type = type;
    }

    /** The live the tasks belong to has ended. */
    public static int getTYPE_MY_TASK_FINISH() {
        return TYPE_MY_TASK_FINISH;
    }

    /** The type at which an open task page closes. */
    public static int getCloseType() {
        return TYPE_MY_TASK_FINISH;
    }
}
