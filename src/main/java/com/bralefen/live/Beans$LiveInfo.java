package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.TaskTicket;

import java.util.ArrayList;

public class Beans$LiveInfo extends BaseBean{
    public Beans$Live live;
    public Beans$Anchor anchor;

    public ArrayList<TaskTicket> taskticket;
    public Beans$SipingText text;
    public Beans$LiveInfo() {
    }

    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.live, 0);
        dest.writeParcelable(this.anchor, 0);
        dest.writeTypedList(this.taskticket);
    }
    
    protected Beans$LiveInfo(Parcel in) {
        super(in);
        // Each field is read in the same order it was written, using the class loader of its own
        // type.
        this.live = in.readParcelable(Beans$Live.class.getClassLoader());
        this.anchor = in.readParcelable(Beans$Anchor.class.getClassLoader());
        // Null when a null list was written with writeTypedList.
        this.taskticket = in.createTypedArrayList(TaskTicket.CREATOR);
    }
    
    public static final Parcelable.Creator<Beans$LiveInfo> CREATOR = new Parcelable.Creator<Beans$LiveInfo>() {
        @Override
        public Beans$LiveInfo createFromParcel(Parcel source) {
            return new Beans$LiveInfo(source);
        }
        
        @Override
        public Beans$LiveInfo[] newArray(int size) {
            return new Beans$LiveInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
