/*
 * Bundles a PengPengMeInfoBean, an int be_liked and an AuchorBean user into one parcelable object
 * layered on BaseBean.
 */
package com.bralefen.main.pengpeng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class PengPengMyInfoBean extends BaseBean {
    public PengPengMeInfoBean info;
    public int be_liked;
    public AuchorBean user;


    public PengPengMyInfoBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records each nested bean's class name, so readParcelable can find the
        // matching CREATOR through the class loader it is given.
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.be_liked);
        dest.writeParcelable(this.user, flags);
    }

    protected PengPengMyInfoBean(Parcel in) {
        super(in);
        // Each nested bean is read with its own class's loader, and the reads keep the write
        // order: info, be_liked, user.
        this.info = in.readParcelable(PengPengMeInfoBean.class.getClassLoader());
        this.be_liked = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PengPengMyInfoBean> CREATOR = new Parcelable.Creator<PengPengMyInfoBean>() {
        @Override
        public PengPengMyInfoBean createFromParcel(Parcel source) {
            return new PengPengMyInfoBean(source);
        }

        @Override
        public PengPengMyInfoBean[] newArray(int size) {
            return new PengPengMyInfoBean[size];
        }
    };
}
