/*
 * Carries a task id, a ticket string and a category string between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor share the order taskid, catestr, ticket,
 * and CREATOR depends on that shared order.
 */
package com.lidroid.xutils;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskTicket implements Parcelable {

    public int taskid;
    public String ticket;
    public String catestr;


    @Override
    public String toString() {
        return "TaskTicket{" +
                "taskid=" + taskid +
                ", ticket='" + ticket + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // catestr is written before ticket, so the Parcel constructor must read the fields in this
        // same order.
        dest.writeInt(this.taskid);
        dest.writeString(this.catestr);
        dest.writeString(this.ticket);
    }

    public TaskTicket() {
    }

    protected TaskTicket(Parcel in) {
        this.taskid = in.readInt();
        this.catestr = in.readString();
        this.ticket = in.readString();
    }

    public static final Parcelable.Creator<TaskTicket> CREATOR = new Parcelable.Creator<TaskTicket>() {
        @Override
        public TaskTicket createFromParcel(Parcel source) {
            return new TaskTicket(source);
        }

        @Override
        public TaskTicket[] newArray(int size) {
            return new TaskTicket[size];
        }
    };
}
