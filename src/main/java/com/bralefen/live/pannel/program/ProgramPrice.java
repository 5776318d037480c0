/*
 * Holds one price amount with an integer selected flag and moves it through Android parcels.
 * Instances come only from a parcel, because the sole constructor reads one.
 */
package com.bralefen.live.pannel.program;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramPrice implements Parcelable {
    public int amount;
    public int selected;

    protected ProgramPrice(Parcel in) {
        amount = in.readInt();
        selected = in.readInt();
    }

    /**
     * Writes amount then selected, the order in which the parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeInt(selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProgramPrice> CREATOR = new Creator<ProgramPrice>() {
        @Override
        public ProgramPrice createFromParcel(Parcel in) {
            return new ProgramPrice(in);
        }

        @Override
        public ProgramPrice[] newArray(int size) {
            return new ProgramPrice[size];
        }
    };
}
