/*
 * Holds a status code and a result page URL, and parcels them after BaseBean's fields, status
 * first.
 */
package com.bralefen.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class VerifiedResultBean extends BaseBean {
    public int status;
    public String url; //认证结果页地址

    public VerifiedResultBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.url);
    }

    /**
     * Reads BaseBean's part through super(in) before status and url, mirroring writeToParcel.
     */
    protected VerifiedResultBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerifiedResultBean> CREATOR = new Creator<VerifiedResultBean>() {
        @Override
        public VerifiedResultBean createFromParcel(Parcel source) {
            return new VerifiedResultBean(source);
        }

        @Override
        public VerifiedResultBean[] newArray(int size) {
            return new VerifiedResultBean[size];
        }
    };
}
