/*
 * A version number plus a nested data object whose combineSn holds five strings (android, sn, ios,
 * usign, channel), all sent through Parcels. Each level writes its child with writeParcelable and
 * reads it back with that child class's loader. The outer parcel therefore holds version and then
 * MyDataBean, which in turn holds CombineSnBean. A null at either nested level comes back as null.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkMicCompatBean implements Parcelable {
    /**
     * A freshly built bean writes version 0 unless it is set.
     */
    public long version = 0;
    public MyDataBean data;

    public LinkMicCompatBean() {
    }

    /**
     * Static nested types, so they can be created and unparcelled without an outer instance;
     * readParcelable finds them through their CREATOR fields.
     */
    public static class MyDataBean implements Parcelable {
        public CombineSnBean combineSn;

        public MyDataBean() {
        }

        protected MyDataBean(Parcel in) {
            // Uses CombineSnBean's loader so the class name stored by writeParcelable can be
            // resolved.
            combineSn = in.readParcelable(CombineSnBean.class.getClassLoader());
        }

        public static final Creator<MyDataBean> CREATOR = new Creator<MyDataBean>() {
            @Override
            public MyDataBean createFromParcel(Parcel in) {
                return new MyDataBean(in);
            }

            @Override
            public MyDataBean[] newArray(int size) {
                return new MyDataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(combineSn, flags);
        }
    }

    public static class CombineSnBean implements Parcelable {
        public String android;
        public String sn;
        public String ios;
        public String usign;
        public String channel;

        public CombineSnBean() {
        }

        /**
         * Reads android, sn, ios, usign and channel in writeToParcel's order; all five are
         * strings, so a mismatch would only move values between fields.
         */
        protected CombineSnBean(Parcel in) {
            android = in.readString();
            sn = in.readString();
            ios = in.readString();
            usign = in.readString();
            channel = in.readString();
        }

        public static final Creator<CombineSnBean> CREATOR = new Creator<CombineSnBean>() {
            @Override
            public CombineSnBean createFromParcel(Parcel in) {
                return new CombineSnBean(in);
            }

            @Override
            public CombineSnBean[] newArray(int size) {
                return new CombineSnBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(android);
            dest.writeString(sn);
            dest.writeString(ios);
            dest.writeString(usign);
            dest.writeString(channel);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // version must be written before data because the parcel constructor reads the long first;
        // reading them in a different order would misread the bytes of the nested object.
        dest.writeLong(version);
        dest.writeParcelable(data, flags);
    }

    protected LinkMicCompatBean(Parcel in) {
        version = in.readLong();
        // readParcelable returns null when data was written as null.
        data = in.readParcelable(MyDataBean.class.getClassLoader());
    }

    public static final Creator<LinkMicCompatBean> CREATOR = new Creator<LinkMicCompatBean>() {
        @Override
        public LinkMicCompatBean createFromParcel(Parcel in) {
            return new LinkMicCompatBean(in);
        }

        @Override
        public LinkMicCompatBean[] newArray(int size) {
            return new LinkMicCompatBean[size];
        }
    };
}
