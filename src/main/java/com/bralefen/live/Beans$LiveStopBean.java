package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Beans$LiveStopBean extends BaseBean{
    public int watches;
    public int followers;
    public int praises;

    public Beans$LiveStopBean() {
    }

    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.watches);
        dest.writeInt(this.followers);
        dest.writeInt(this.praises);
    }
    
    protected Beans$LiveStopBean(Parcel in) {
        super(in);
        this.watches = in.readInt();
        this.followers = in.readInt();
        this.praises = in.readInt();
    }
    
    public static final Parcelable.Creator<Beans$LiveStopBean> CREATOR = new Parcelable.Creator<Beans$LiveStopBean>() {
        @Override
        public Beans$LiveStopBean createFromParcel(Parcel source) {
            return new Beans$LiveStopBean(source);
        }
        
        @Override
        public Beans$LiveStopBean[] newArray(int size) {
            return new Beans$LiveStopBean[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
}
