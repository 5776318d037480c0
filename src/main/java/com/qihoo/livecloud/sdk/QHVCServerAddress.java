/*
 * Holds six service addresses that are fixed when the object is built, since every field is final
 * and there are no setters, so a changed address means a new instance. The constructor checks
 * nothing, so each getter returns exactly what was passed in, null or empty included.
 */
package com.qihoo.livecloud.sdk;

/**
 * The service addresses the SDK talks to: schedule, statistics, merge, mic, feedback and cloud
 * control.
 */
public class QHVCServerAddress {
    private final String schedule;
    private final String stat;
    private final String merge;
    private final String mic;
    private final String feedback;
    private final String control;

    public QHVCServerAddress(String schedule, String stat, String merge, String mic, String feedback, String control) {
        this.schedule = schedule;
        this.stat = stat;
        this.merge = merge;
        this.mic = mic;
        this.feedback = feedback;
        this.control = control;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getStat() {
        return stat;
    }

    public String getMerge() {
        return merge;
    }

    public String getMic() {
        return mic;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getControl() {
        return control;
    }

    @Override
    public String toString() {
        // Prints all six addresses in constructor order, with a null one shown as "null", so it
        // can be logged without null checks.
        return "QHVCServerAddress{schedule=" + schedule + ", stat=" + stat + ", merge=" + merge
                + ", mic=" + mic + ", feedback=" + feedback + ", control=" + control + '}';
    }
}
