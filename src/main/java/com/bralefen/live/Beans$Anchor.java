package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Beans$Anchor extends BaseBean{
    public String balance;
    public Beans$Anchor() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.balance);
    }
    protected Beans$Anchor(Parcel in) {
        // Reads the BaseBean fields first, then balance, in the same order writeToParcel wrote
        // them.
        super(in);
        this.balance = in.readString();
    }

    public static final Parcelable.Creator<Beans$Anchor> CREATOR = new Parcelable.Creator<Beans$Anchor>() {
        @Override
        public Beans$Anchor createFromParcel(Parcel source) {
            return new Beans$Anchor(source);
        }

        @Override
        public Beans$Anchor[] newArray(int size) {
            return new Beans$Anchor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
