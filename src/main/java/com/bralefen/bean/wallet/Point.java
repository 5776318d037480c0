package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The place a feed was published from: latitude and longitude.
 */
public class Point implements Parcelable {
    public double lat;
    public double lng;

    public Point() {
    }

    /** Null for a missing object. */
    public static Point fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Point point = new Point();
        point.lat = json.optDouble("lat", 0);
        point.lng = json.optDouble("lng", 0);
        return point;
    }

    protected Point(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            return new Point(source);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
