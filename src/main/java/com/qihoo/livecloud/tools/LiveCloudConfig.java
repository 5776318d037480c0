/*
 * Mutable holder for the ten identity fields of a session, all null until set. The setters store
 * values unchecked. bid, ver, mid and ts have setters but no getters, so outside this class they
 * show up only through toString.
 */
package com.qihoo.livecloud.tools;

/**
 * Identity of one live-cloud session: session id, channel, business, user, stream name, network,
 * client version, machine id, signature and timestamp.
 */
public class LiveCloudConfig {
    private String sid;
    private String cid;
    private String bid;
    private String uid;
    private String sn;
    private String net;
    private String ver;
    private String mid;
    /**
     * Has a getter and a setter but is left out of toString, so logging the object does not print
     * the signature.
     */
    private String sign;
    private String ts;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        // Prints nine of the ten fields (every one but sign), with unset ones shown as "null".
        return "LiveCloudConfig{sid=" + sid + ", cid=" + cid + ", bid=" + bid + ", uid=" + uid + ", sn=" + sn
                + ", net=" + net + ", ver=" + ver + ", mid=" + mid + ", ts=" + ts + '}';
    }
}
