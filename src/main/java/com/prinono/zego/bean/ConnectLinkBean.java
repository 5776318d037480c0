/*
 * Wraps a private linkid string, reached through a getter and setter, on top of BaseBean, and
 * parcels it after the superclass fields.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class ConnectLinkBean extends BaseBean {
    private String linkid;

    public ConnectLinkBean() {
    }

    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    /**
     * Writes BaseBean state, then linkid. The protected constructor reads them back in that same
     * order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.linkid);
    }

    protected ConnectLinkBean(Parcel in) {
        super(in);
        this.linkid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel goes through the protected constructor.
     */
    public static final Creator<ConnectLinkBean> CREATOR = new Creator<ConnectLinkBean>() {
        @Override
        public ConnectLinkBean createFromParcel(Parcel source) {
            return new ConnectLinkBean(source);
        }

        @Override
        public ConnectLinkBean[] newArray(int size) {
            return new ConnectLinkBean[size];
        }
    };
}
