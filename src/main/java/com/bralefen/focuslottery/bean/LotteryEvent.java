/*
 * Event object carrying only an integer type, posted on the event bus; WinnersListDialog closes
 * itself on type 1.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LotteryEvent implements Parcelable{
    /**
     * The default of 0 is overwritten by both constructors.
     */
    public int eventType = 0;

    public LotteryEvent(int eventType) {
        this.eventType = eventType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.eventType);
    }

    /**
     * Reads the single int that writeToParcel wrote.
     */
    protected LotteryEvent(Parcel in) {
        this.eventType = in.readInt();
    }

    public static final Parcelable.Creator<LotteryEvent> CREATOR = new Parcelable.Creator<LotteryEvent>() {
        @Override
        public LotteryEvent createFromParcel(Parcel source) {
            return new LotteryEvent(source);
        }

        @Override
        public LotteryEvent[] newArray(int size) {
            return new LotteryEvent[size];
        }
    };
}
