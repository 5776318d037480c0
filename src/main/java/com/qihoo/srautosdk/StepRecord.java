/*
 * Pairs a date string with a step count. It is Serializable and Parcelable, so records can be
 * passed in intents or bundles; StepStore builds them from its rows.
 */
package com.qihoo.srautosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StepRecord implements Serializable, Parcelable {

    private String date;
    private long steps;

    public StepRecord() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, date then steps; the two must stay
     * in step.
     */
    protected StepRecord(Parcel in) {
        date = in.readString();
        steps = in.readLong();
    }

    public static final Creator<StepRecord> CREATOR = new Creator<StepRecord>() {
        @Override
        public StepRecord createFromParcel(Parcel in) {
            return new StepRecord(in);
        }

        @Override
        public StepRecord[] newArray(int size) {
            return new StepRecord[size];
        }
    };

    public StepRecord(String date, long steps) {
        this.date = date;
        this.steps = steps;
    }



    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The label differs from the class name; output looks like "TodayStepData{, today=...,
        // step=...}".
        return "TodayStepData{"
                + ", today=" + date
                + ", step=" + steps
                + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(date);
        parcel.writeLong(steps);
    }
}
