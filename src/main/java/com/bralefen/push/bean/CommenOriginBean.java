/*
 * Holds the origin item a comment refers to: a locating id, a type, an image, a title and a
 * status. PushCommentBean builds it from the "origin" JSON, and the parcel methods carry it across
 * process or component boundaries.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommenOriginBean implements Parcelable {
    public String relateid;//定位id
    public int type;
    public String image;//显示图片
    public String title;//显示文本
    public int status;//状态

    public CommenOriginBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field by field, or the ints and strings
        // would be read into the wrong fields.
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeInt(this.status);
    }

    protected CommenOriginBean(Parcel in) {
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.title = in.readString();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommenOriginBean> CREATOR = new Creator<CommenOriginBean>() {
        @Override
        public CommenOriginBean createFromParcel(Parcel source) {
            return new CommenOriginBean(source);
        }

        @Override
        public CommenOriginBean[] newArray(int size) {
            return new CommenOriginBean[size];
        }
    };
}
