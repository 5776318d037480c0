package com.bralefen.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Beans$ImageUploadBean extends BaseBean{
    public String url;
    public Beans$ImageUploadBean() {
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseBean fields go first, then url; the Parcel constructor must read them back in
        // this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
    }
    protected Beans$ImageUploadBean(Parcel in) {
        super(in);
        this.url = in.readString();
    }
    
    public static final Parcelable.Creator<Beans$ImageUploadBean> CREATOR = new Parcelable.Creator<Beans$ImageUploadBean>() {
        @Override
        public Beans$ImageUploadBean createFromParcel(Parcel source) {
            return new Beans$ImageUploadBean(source);
        }
        
        @Override
        public Beans$ImageUploadBean[] newArray(int size) {
            return new Beans$ImageUploadBean[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
}
