/*
 * Carries a uid, an int gender, an image with its width and height, and a video string, all
 * written after the BaseBean fields.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PengPengMeInfoBean extends BaseBean {
    public String uid;
    public int gender;

    public String image;
    public int width;
    public int height;
    public String video;

    /**
     * The no-argument constructor leaves every field at its default: null strings and zero ints.
     */
    public PengPengMeInfoBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeInt(this.gender);
        dest.writeString(this.image);
        // Width is written before height here, the reverse of the order in the List bean, so the
        // constructor below must also read width first.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.video);
    }

    protected PengPengMeInfoBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.gender = in.readInt();
        this.image = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.video = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PengPengMeInfoBean> CREATOR = new Parcelable.Creator<PengPengMeInfoBean>() {
        @Override
        public PengPengMeInfoBean createFromParcel(Parcel source) {
            return new PengPengMeInfoBean(source);
        }

        @Override
        public PengPengMeInfoBean[] newArray(int size) {
            return new PengPengMeInfoBean[size];
        }
    };
}
