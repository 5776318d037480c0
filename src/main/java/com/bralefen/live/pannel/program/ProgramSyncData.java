/*
 * Carries a starting amount with a list of program items through Android parcels. The only
 * constructor reads from a parcel.
 */
package com.bralefen.live.pannel.program;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProgramSyncData implements Parcelable {
    public int startAmount;
    public List<ProgramItem> list;

    protected ProgramSyncData(Parcel in) {
        startAmount = in.readInt();
        list = in.createTypedArrayList(ProgramItem.CREATOR);
    }

    /**
     * Writes startAmount before the typed list, matching the constructor. On the other side the
     * list is rebuilt with ProgramItem.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startAmount);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProgramSyncData> CREATOR = new Creator<ProgramSyncData>() {
        @Override
        public ProgramSyncData createFromParcel(Parcel in) {
            return new ProgramSyncData(in);
        }

        @Override
        public ProgramSyncData[] newArray(int size) {
            return new ProgramSyncData[size];
        }
    };
}
