/*
 * Holds a single live id on top of BaseBean state and moves it through a Parcel; the BaseBean part
 * is written and read before the id, so both sides stay aligned.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LiveSuggestBean extends BaseBean implements Parcelable{
    public String liveid;

    public LiveSuggestBean(){}

    @Override
    public String toString() {
        return "LiveSuggestBean{" +
                "liveid='" + liveid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
    }

    protected LiveSuggestBean(Parcel in) {
        super(in);
        // readString returns null when null was written, so a missing id survives the round trip
        // as null.
        this.liveid = in.readString();
    }

    public static final Parcelable.Creator<LiveSuggestBean> CREATOR = new Parcelable.Creator<LiveSuggestBean>() {
        @Override
        public LiveSuggestBean createFromParcel(Parcel source) {
            return new LiveSuggestBean(source);
        }

        @Override
        public LiveSuggestBean[] newArray(int size) {
            return new LiveSuggestBean[size];
        }
    };
}
