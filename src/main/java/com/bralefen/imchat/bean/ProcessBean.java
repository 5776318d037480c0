/*
 * A plain holder of five public fields: an int msgid, two long counters total and current, and the
 * uid and groupid strings. The constructor takes total before current, and toString prints all
 * five.
 */
package com.bralefen.imchat.bean;

public class ProcessBean {
    public int msgid;
    public long total;
    public long current;
    public String uid;
    public String groupid;

    public ProcessBean(int msgid, long total, long current, String uid, String groupid) {
        this.msgid = msgid;
        this.total = total;
        this.current = current;
        this.uid = uid;
        this.groupid = groupid;
    }

    @Override
    public String toString() {
        return "ProcessBean{" +
                "msgid=" + msgid +
                ", total=" + total +
                ", current=" + current +
                ", uid='" + uid + '\'' +
                ", groupid='" + groupid + '\'' +
                '}';
    }
}
