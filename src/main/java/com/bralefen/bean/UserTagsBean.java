/*
 * Wraps a list of UserTagBean interests behind a getter and setter and parcels the list as a typed
 * list.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserTagsBean implements Parcelable {
    private List<UserTagBean> interest;

    public UserTagsBean() {
    }

    public List<UserTagBean> getInterest() {
        return interest;
    }

    public void setInterest(List<UserTagBean> interest) {
        this.interest = interest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList also records a null list, and createTypedArrayList in the Parcel
        // constructor turns that back into null rather than an empty list.
        dest.writeTypedList(this.interest);
    }

    protected UserTagsBean(Parcel in) {
        this.interest = in.createTypedArrayList(UserTagBean.CREATOR);
    }

    public static final Creator<UserTagsBean> CREATOR = new Creator<UserTagsBean>() {
        @Override
        public UserTagsBean createFromParcel(Parcel source) {
            return new UserTagsBean(source);
        }

        @Override
        public UserTagsBean[] newArray(int size) {
            return new UserTagsBean[size];
        }
    };
}
