/*
 * Describes one downloadable resource unit: its file name, gender, resource and client versions,
 * display name, download address and replacement list. It is parcelled in a fixed order.
 */
package com.bralefen.virtualpreload.goodslistbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UnitBean implements Parcelable {

    /**
     * fileName : qiankun
     * gender : male
     * resourceVersion : 50
     * name : qiankun
     * replace : []
     * clientVersion : 140
     */

    public String fileName;
    public String gender;
    /**
     * Both version fields are kept as strings, like the sample values 50 and 140, so any numeric
     * comparison needs them parsed first.
     */
    public String resourceVersion;
    public String name;
    public String downloadUrl;
    public ArrayList<String> replace;
    public String clientVersion;

    public UnitBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.gender);
        dest.writeString(this.resourceVersion);
        dest.writeString(this.name);
        dest.writeString(this.downloadUrl);
        // replace is a plain string list, rebuilt with createStringArrayList when read.
        dest.writeStringList(this.replace);
        dest.writeString(this.clientVersion);
    }

    /**
     * Fields are read back in write order, with clientVersion last, after the replace list.
     */
    protected UnitBean(Parcel in) {
        this.fileName = in.readString();
        this.gender = in.readString();
        this.resourceVersion = in.readString();
        this.name = in.readString();
        this.downloadUrl = in.readString();
        this.replace = in.createStringArrayList();
        this.clientVersion = in.readString();
    }

    public static final Creator<UnitBean> CREATOR = new Creator<UnitBean>() {
        @Override
        public UnitBean createFromParcel(Parcel source) {
            return new UnitBean(source);
        }

        @Override
        public UnitBean[] newArray(int size) {
            return new UnitBean[size];
        }
    };
}
