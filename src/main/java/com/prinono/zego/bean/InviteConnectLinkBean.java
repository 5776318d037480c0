/*
 * Wraps a private linkid string behind a getter and setter on top of BaseBean, and parcels it
 * after the superclass fields.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class InviteConnectLinkBean extends BaseBean {
    private String linkid;

    public InviteConnectLinkBean() {
    }

    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    /**
     * BaseBean writes first, then linkid. The protected constructor reads in the same order,
     * calling super(in) before readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.linkid);
    }

    protected InviteConnectLinkBean(Parcel in) {
        super(in);
        this.linkid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR builds instances through the protected constructor. Every slot of the arrays it
     * returns starts as null.
     */
    public static final Creator<InviteConnectLinkBean> CREATOR = new Creator<InviteConnectLinkBean>() {
        @Override
        public InviteConnectLinkBean createFromParcel(Parcel source) {
            return new InviteConnectLinkBean(source);
        }

        @Override
        public InviteConnectLinkBean[] newArray(int size) {
            return new InviteConnectLinkBean[size];
        }
    };
}
