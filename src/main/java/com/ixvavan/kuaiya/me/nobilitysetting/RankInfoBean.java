/*
 * Parcelable ranking row holding a uid, an int score, is_hide as an int, a followed flag and a
 * nested AuchorBean. The constructor reads the same five fields in the order writeToParcel writes
 * them. Changing one side without the other misaligns every later field.
 */
package com.ixvavan.kuaiya.me.nobilitysetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class RankInfoBean implements Parcelable {

    public String uid;
    public int score;
    public int is_hide;
    public boolean isFollowed;
    public AuchorBean user;

    public RankInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.score);
        dest.writeInt(this.is_hide);
        // isFollowed is encoded as a single byte, 1 or 0.
        dest.writeByte(isFollowed ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.user, flags);
    }

    protected RankInfoBean(Parcel in) {
        this.uid = in.readString();
        this.score = in.readInt();
        this.is_hide = in.readInt();
        this.isFollowed = in.readByte() != 0;
        // The AuchorBean class loader is needed to rebuild the nested parcelable; a null user that
        // was written reads back as null.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankInfoBean> CREATOR = new Parcelable.Creator<RankInfoBean>() {
        @Override
        public RankInfoBean createFromParcel(Parcel source) {
            return new RankInfoBean(source);
        }

        @Override
        public RankInfoBean[] newArray(int size) {
            return new RankInfoBean[size];
        }
    };
}
