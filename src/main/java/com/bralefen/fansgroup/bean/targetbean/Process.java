/*
 * Carries one step of a weekly task, as listed in Week_task.process, and copies it across an
 * Android Parcel. writeToParcel and the Parcel constructor must visit index, status and
 * deduct_score in the same order, or every later value shifts into the wrong field.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

public class Process implements Parcelable {
    public int index;
    public int status;
    public String deduct_score;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.status);
        dest.writeString(this.deduct_score);
    }

    public Process() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote; a null deduct_score is written as null
     * and read back as null.
     */
    protected Process(Parcel in) {
        this.index = in.readInt();
        this.status = in.readInt();
        this.deduct_score = in.readString();
    }

    public static final Creator<Process> CREATOR = new Creator<Process>() {
        @Override
        public Process createFromParcel(Parcel source) {
            return new Process(source);
        }

        @Override
        public Process[] newArray(int size) {
            return new Process[size];
        }
    };
}
