/*
 * Wraps a nested data object that holds a CombineSnBean, so the payload can pass through a Parcel
 * as two levels of nested Parcelables. Both classes can only be built from a Parcel, either
 * through their CREATOR or through the protected constructors.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkCompatBean implements Parcelable {

    public LinkCompatData data;

    public static class LinkCompatData implements Parcelable {
        public CombineSnBean combineSn;

        protected LinkCompatData(Parcel in) {
            // The class loader lets readParcelable resolve CombineSnBean by the class name that
            // writeParcelable stored, and a null combineSn written earlier comes back as null.
            combineSn = in.readParcelable(CombineSnBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.combineSn, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LinkCompatData> CREATOR = new Creator<LinkCompatData>() {
            @Override
            public LinkCompatData createFromParcel(Parcel in) {
                return new LinkCompatData(in);
            }

            @Override
            public LinkCompatData[] newArray(int size) {
                return new LinkCompatData[size];
            }
        };
    }

    protected LinkCompatBean(Parcel in) {
        // Reads back exactly what writeToParcel wrote, one nested Parcelable, so a null data field
        // round-trips as null.
        data = in.readParcelable(LinkCompatData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkCompatBean> CREATOR = new Creator<LinkCompatBean>() {
        @Override
        public LinkCompatBean createFromParcel(Parcel in) {
            return new LinkCompatBean(in);
        }

        @Override
        public LinkCompatBean[] newArray(int size) {
            return new LinkCompatBean[size];
        }
    };
}
