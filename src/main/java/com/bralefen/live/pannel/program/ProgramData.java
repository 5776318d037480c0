/*
 * Holds a titled list of program items and carries it through Android parcels. It writes the base
 * bean's fields first, then the title, then the items as a typed list.
 */
package com.bralefen.live.pannel.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ProgramData extends BaseBean {
    public List<ProgramItem> list;

    public String title;

    public ProgramData() {
    }

    /**
     * Reads title then list, the order writeToParcel uses after the base fields. It reads no base
     * fields itself, so the parcel must already sit past them.
     */
    public void readFromParcel(Parcel in) {
        title = in.readString();
        list = in.createTypedArrayList(ProgramItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeTypedList(list);
    }

    protected ProgramData(Parcel in) {
        super(in);
        title = in.readString();
        list = in.createTypedArrayList(ProgramItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProgramData> CREATOR = new Parcelable.Creator<ProgramData>() {
        @Override
        public ProgramData createFromParcel(Parcel source) {
            return new ProgramData(source);
        }

        @Override
        public ProgramData[] newArray(int size) {
            return new ProgramData[size];
        }
    };
}
