/*
 * Holds one match entry, a time string and an AuchorBean user. It also has two client-side fields,
 * an unread marker and a last-message preview, that are never written to the Parcel.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class PengPengMatchBean implements Parcelable {
    public String time;
    public AuchorBean user;

    //以下字段不解析，用于标记是否未读
    public boolean hasUnReadMsg = false;

    public CharSequence lastMsg;

    /**
     * Returns hasUnReadMsg unchanged. On any instance rebuilt from a Parcel it is false, because
     * that constructor leaves it at its default.
     */
    public boolean showRed(){
        return hasUnReadMsg;
    }

    public PengPengMatchBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeParcelable(this.user, flags);
    }

    protected PengPengMatchBean(Parcel in) {
        this.time = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PengPengMatchBean> CREATOR = new Creator<PengPengMatchBean>() {
        @Override
        public PengPengMatchBean createFromParcel(Parcel source) {
            return new PengPengMatchBean(source);
        }

        @Override
        public PengPengMatchBean[] newArray(int size) {
            return new PengPengMatchBean[size];
        }
    };
}
