package com.prinono.zego.lianmaipk.bean;

/** What the PK invite dialog shows of an invite: the inviting anchor and the PK's terms. */
public class LianmaiPkInvitedInfoBean {
    public String uid;
    public String avatar;
    public String username;
    public int charmlevel;
    /** Length of the PK round, in minutes. */
    public int time_limit;
    public String topic;
    public String punish;
    public String award_percent;
    public int pk_type;
    public int pk_method;
}
