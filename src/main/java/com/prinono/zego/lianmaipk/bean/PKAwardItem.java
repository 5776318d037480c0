package com.prinono.zego.lianmaipk.bean;

/** One PK award: who got it, on which day, and how much it changed (may be negative). */
public class PKAwardItem {
    public String uid;
    public String nickname;
    public String date;
    public int award_diff;

    /** Identifies the entry across pages, so an entry met again on the next page is not shown twice. */
    public String getKey() {
        return uid + "_" + date;
    }
}
