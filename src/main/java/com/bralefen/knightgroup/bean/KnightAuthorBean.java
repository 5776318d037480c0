/*
 * Extends AuchorBean with a liveId and a border string. Its parcel form is the AuchorBean data
 * followed by the border.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;

import com.bralefen.bean.AuchorBean;

/**
 * 历史爱慕 更多列表主播头像和昵称的数据格式
 */
public class KnightAuthorBean extends AuchorBean {
    public long liveId;
    public String border;
    public KnightAuthorBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // border is appended after everything AuchorBean writes. The constructor reads it only
        // after super(in) has consumed that data, so it must stay last on both sides.
        dest.writeString(this.border);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected KnightAuthorBean(Parcel in) {
        super(in);
        this.border = in.readString();
    }

    /**
     * This CREATOR is found by class name when a KnightAuthorBean is read through readParcelable
     * or readArrayList.
     */
    public static final Creator<KnightAuthorBean> CREATOR = new Creator<KnightAuthorBean>() {
        @Override
        public KnightAuthorBean createFromParcel(Parcel source) {
            return new KnightAuthorBean(source);
        }

        @Override
        public KnightAuthorBean[] newArray(int size) {
            return new KnightAuthorBean[size];
        }
    };
}
