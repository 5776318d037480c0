/*
 * Holds the PK id from a start response and parcels it after the base bean's fields, mirroring the
 * other single-field beans here.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LinkPkStartBean extends BaseBean {

    public LinkPkStartBean() {
    }

    private String pkid;

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // pkid follows the base fields; the Parcel constructor calls super(in) first, then reads
        // pkid.
        dest.writeString(this.pkid);
    }

    protected LinkPkStartBean(Parcel in) {
        super(in);
        this.pkid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LinkPkStartBean> CREATOR = new Parcelable.Creator<LinkPkStartBean>() {
        @Override
        public LinkPkStartBean createFromParcel(Parcel source) {
            return new LinkPkStartBean(source);
        }

        @Override
        public LinkPkStartBean[] newArray(int size) {
            return new LinkPkStartBean[size];
        }
    };
}
