/*
 * Carries one ranking row (uid, praise count, follower count, author exp string and profile)
 * across components through a Parcel. writeToParcel writes BaseBean's fields first and then these
 * five. The protected Parcel constructor must read them in exactly that order, or every later
 * field is misread.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class RankBean extends BaseBean {
    public String uid;
    public long praises;
    public int followers;
    public String authorexp;
    public AuchorBean userInfo;

    public RankBean() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeLong(this.praises);
        dest.writeInt(this.followers);
        dest.writeString(this.authorexp);
        // The profile is written as a nested Parcelable and restored with AuchorBean's class
        // loader. A null profile comes back as null.
        dest.writeParcelable(this.userInfo, flags);
    }

    protected RankBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.praises = in.readLong();
        this.followers = in.readInt();
        this.authorexp = in.readString();
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankBean> CREATOR = new Parcelable.Creator<RankBean>() {
        @Override
        public RankBean createFromParcel(Parcel source) {
            return new RankBean(source);
        }

        @Override
        public RankBean[] newArray(int size) {
            return new RankBean[size];
        }
    };
}
