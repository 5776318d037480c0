/*
 * Carries a list of id strings through an Android Parcel, writing and reading the list after the
 * state handled by BaseBean.
 */
package com.bralefen.virtualimage.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class VirtualNoExpireInfo extends BaseBean {
   private List<String> idList;

    public VirtualNoExpireInfo() {
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<VirtualNoExpireInfo> CREATOR = new Parcelable.Creator<VirtualNoExpireInfo>() {
        @Override
        public VirtualNoExpireInfo createFromParcel(Parcel in) {
            return new VirtualNoExpireInfo(in);
        }

        @Override
        public VirtualNoExpireInfo[] newArray(int size) {
            return new VirtualNoExpireInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The super call must come first, because the Parcel constructor reads BaseBean's state
        // through super(in) before the list; changing the order on one side only would misread the
        // parcel.
        super.writeToParcel(dest, flags);
        dest.writeStringList(idList);
    }

    protected VirtualNoExpireInfo(Parcel in) {
        super(in);
        idList = in.createStringArrayList();
    }
}
