package com.bralefen.main.startup.bean;

import org.json.JSONObject;

/**
 * One step of the main screen's start-up chain (see MainStartUpImpl): a scheme to open, the
 * activity that handles it (from the route table), a delay before it runs (ms), an end time
 * after which it is skipped (s) and extra data.
 */
public class StartUpActionBean {
    private String schema;
    private String activityName;
    private Long delay;
    private Long endTime;
    private JSONObject extend;

    public StartUpActionBean(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public JSONObject getExtend() {
        return extend;
    }

    public void setExtend(JSONObject extend) {
        this.extend = extend;
    }
}
