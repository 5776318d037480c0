/*
 * Holds one cover entry (image, link, active period, md5 and an ad parameter), built from a JSON
 * array by parse and passed between components as a Parcelable. parse turns each array element
 * into an item and leaves a date null when its text does not match the expected pattern.
 * writeToParcel and the Parcel constructor must keep the same field order, with -1 standing for a
 * missing date.
 */
package com.ixvavan.kuaiya.cover;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverMultiItem implements Parcelable {

    public String image;
    public String url;
    /**
     * Both dates are null when the key is absent or its text does not parse.
     */
    public Date start;
    public Date expire;
    public String md5;
    public String ad_param;

    public CoverMultiItem() {

    }

    /**
     * Only the JSONArray constructor can throw a JSONException here, so malformed JSON gives an
     * empty list rather than a partial one; missing string keys become empty strings through
     * optString.
     */
    public static List<CoverMultiItem> parse(String json){
        List<CoverMultiItem> coverMultiItems =new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            int size = array.length();

            // One formatter serves the whole loop; it parses in the device's default time zone and
            // locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i=0;i<size;i++){
                JSONObject o = array.optJSONObject(i);
                CoverMultiItem item =new CoverMultiItem();
                item.image =o.optString("image");
                item.url   =o.optString("url");
                String start = o.optString("start");
                String expire = o.optString("expire");
                // A missing start arrives as an empty string, which fails to parse, so start stays
                // null and the item is still added.
                try {
                    item.start = format.parse(start);
                }catch (ParseException e){

                }
                try {
                    item.expire = format.parse(expire);
                }catch (ParseException e){

                }

                item.md5=o.optString("md5");
                item.ad_param=o.optString("ad_param");
                coverMultiItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coverMultiItems;
    }

    @Override
    public String toString() {
        return "CoverMultiItem{" +
                "image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", start=" + start +
                ", expire=" + expire +
                ", md5='" + md5 + '\'' +
                ", ad_param='" + ad_param + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.url);
        // A null date is written as -1, and the Parcel constructor maps -1 back to null.
        dest.writeLong(start!=null? start.getTime() : -1);
        dest.writeLong(expire!=null? expire.getTime():-1);
        dest.writeString(this.md5);
        dest.writeString(this.ad_param);
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, two longs, two strings.
     */
    protected CoverMultiItem(Parcel in) {
        this.image = in.readString();
        this.url = in.readString();
        long start = in.readLong();
        this.start = start==-1 ? null : new Date(start);
        long expire = in.readLong();
        this.expire = expire==-1 ? null : new Date(expire);
        this.md5 = in.readString();
        this.ad_param = in.readString();
    }

    public static final Parcelable.Creator<CoverMultiItem> CREATOR = new Parcelable.Creator<CoverMultiItem>() {
        @Override
        public CoverMultiItem createFromParcel(Parcel source) {
            return new CoverMultiItem(source);
        }

        @Override
        public CoverMultiItem[] newArray(int size) {
            return new CoverMultiItem[size];
        }
    };
}
