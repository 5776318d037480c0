/*
 * Holds the draft of an outgoing reply: the target pid, set once, plus the quoted reply's id, name
 * and text and the typed content.
 */
package com.bralefen.bean.comment;

public class ReplySendInfo {

    public String pid = "";
    public String qid = "";
    public String content = "";
    public String quoteName = "";
    public String quoteContent = "";


    public ReplySendInfo(String pid) {
        this.pid = pid;
    }

    /**
     * Empties every field but pid, to "" rather than null, so the draft can restart under the same
     * pid.
     */
    public void reset() {
        qid = "";
        content = "";
        quoteContent = "";
        quoteName = "";
    }


    @Override
    public String toString() {
        return "ReplySendInfo{" +
                "pid='" + pid + '\'' +
                ", qid='" + qid + '\'' +
                ", content='" + content + '\'' +
                ", quoteName='" + quoteName + '\'' +
                ", quoteContent='" + quoteContent + '\'' +
                '}';
    }
}
