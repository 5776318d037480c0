/*
 * Holds verification details: the credential image URL, type, real name, official flag, status,
 * error and labels. It parcels label, credentials, type, realname and official, in that order,
 * after BaseBean's fields.
 */
package com.bralefen.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class VerifiedBean extends BaseBean {

    public VerifiedBean() {
    }

    public String credentials; //证书图片url
    public int type;    //类型
    public String realname; //真实姓名
    public boolean official;
    public int status; //审核状态
    public String error;
    public List<String> label;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.label);
        dest.writeString(this.credentials);
        dest.writeInt(this.type);
        dest.writeString(this.realname);
        // The boolean goes into the parcel as one byte, 1 or 0. The constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.official ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads label first, then the other fields in the order writeToParcel writes them.
     */
    protected VerifiedBean(Parcel in) {
        super(in);
        this.label = in.createStringArrayList();
        this.credentials = in.readString();
        this.type = in.readInt();
        this.realname = in.readString();
        this.official = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerifiedBean> CREATOR = new Creator<VerifiedBean>() {
        @Override
        public VerifiedBean createFromParcel(Parcel source) {
            return new VerifiedBean(source);
        }

        @Override
        public VerifiedBean[] newArray(int size) {
            return new VerifiedBean[size];
        }
    };
}
