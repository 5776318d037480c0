package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Beans$Live extends BaseBean {
    public String liveid;
    public String privacy;

    public Beans$Live() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.privacy);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them; any change must be made on
     * both sides.
     */
    protected Beans$Live(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.privacy = in.readString();
    }

    public static final Parcelable.Creator<Beans$Live> CREATOR = new Parcelable.Creator<Beans$Live>() {
        @Override
        public Beans$Live createFromParcel(Parcel source) {
            return new Beans$Live(source);
        }

        @Override
        public Beans$Live[] newArray(int size) {
            return new Beans$Live[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
