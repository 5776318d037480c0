/*
 * Holds the weekly task block of TargetTaskBean: a list of Process steps, the week_award_star
 * value and two text lines. These are parceled in the order list, week_award_star, text_1, text_2,
 * and the Parcel constructor reads them back in that same order.
 */
package com.bralefen.fansgroup.bean.targetbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Week_task implements Parcelable {
    /**
     * Process here is this package's class, not java.lang.Process, because a same-package type
     * takes precedence over the implicit java.lang import.
     */
    public List<Process> process = null;
    public int week_award_star;
    public String text_1;
    public String text_2;

    public Week_task() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.process);
        dest.writeInt(this.week_award_star);
        dest.writeString(this.text_1);
        dest.writeString(this.text_2);
    }

    protected Week_task(Parcel in) {
        this.process = in.createTypedArrayList(Process.CREATOR);
        this.week_award_star = in.readInt();
        this.text_1 = in.readString();
        this.text_2 = in.readString();
    }

    public static final Creator<Week_task> CREATOR = new Creator<Week_task>() {
        @Override
        public Week_task createFromParcel(Parcel source) {
            return new Week_task(source);
        }

        @Override
        public Week_task[] newArray(int size) {
            return new Week_task[size];
        }
    };
}
