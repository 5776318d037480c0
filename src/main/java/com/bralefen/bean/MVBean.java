/*
 * Holds a relation id, a music id and a music title, filled either from a JSON object by fromJSON
 * or from a Parcel; both paths set all three fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * MV类
 */
public class MVBean implements Parcelable {
    public String relateid;
    public String musicid;
    public String music_title;

    public MVBean(){}

    /**
     * A null object gives null. Otherwise each field comes from optString, so a missing key yields
     * a fallback value instead of throwing a JSONException.
     */
    public static MVBean fromJSON(JSONObject object){
        if(null == object){
            return null;
        }
        MVBean bean = new MVBean();
        bean.relateid = object.optString("relateid");
        bean.musicid = object.optString("musicid");
        bean.music_title = object.optString("music_title");

        return bean;
    }

    @Override
    public String toString() {
        return "MVBean{" +
                "relateid='" + relateid + '\'' +
                ", musicid='" + musicid + '\'' +
                ", music_title='" + music_title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order relateid, musicid, music_title must match the reads in the Parcel
        // constructor.
        dest.writeString(this.relateid);
        dest.writeString(this.musicid);
        dest.writeString(this.music_title);
    }

    protected MVBean(Parcel in) {
        this.relateid = in.readString();
        this.musicid = in.readString();
        this.music_title = in.readString();
    }

    public static final Parcelable.Creator<MVBean> CREATOR = new Parcelable.Creator<MVBean>() {
        @Override
        public MVBean createFromParcel(Parcel source) {
            return new MVBean(source);
        }

        @Override
        public MVBean[] newArray(int size) {
            return new MVBean[size];
        }
    };
}
