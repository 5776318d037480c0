/*
 * Holds a stream's width, height, frame rate and rate. An instance can be built empty, from four
 * ints, from a JSON object or from a Parcel. isValid tells whether every value is positive, and
 * sameFpsInfo compares two settings field by field.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FpsInfo implements Parcelable {
    private int height;
    private int width;
    private int fps;
    private int rate;

    public FpsInfo(){

    }
    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public int getRate() {
        return rate;
    }

    public int getWidth() {
        return width;
    }

    public boolean isValid() {
        // All four must be above zero; a default instance, or one parsed from JSON that lacks any
        // key, fails because that value stays 0.
        return width > 0 && height > 0 && fps > 0 && rate > 0;
    }
    public boolean sameFpsInfo(FpsInfo info) {
        // A null argument never matches; otherwise all four ints must be exactly equal.
        if (info == null) {
            return false;
        }
        return width == info.width && height == info.height && fps == info.fps && rate == info.rate;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "FpsInfo{" +
                "height=" + height +
                ", width=" + width +
                ", fps=" + fps +
                ", rate=" + rate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Height goes out before width, unlike the width-first four-int constructor; the Parcel
        // constructor reads in this same height, width, fps, rate order.
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeInt(this.fps);
        dest.writeInt(this.rate);
    }

    protected FpsInfo(Parcel in) {
        this.height = in.readInt();
        this.width = in.readInt();
        this.fps = in.readInt();
        this.rate = in.readInt();
    }

    public static final Creator<FpsInfo> CREATOR = new Creator<FpsInfo>() {
        @Override
        public FpsInfo createFromParcel(Parcel source) {
            return new FpsInfo(source);
        }

        @Override
        public FpsInfo[] newArray(int size) {
            return new FpsInfo[size];
        }
    };

    public FpsInfo(int wight, int height, int fps, int rate) {
        // The first argument, wight, becomes width, so FpsInfo(720, 1280, 15, 800) gives width 720
        // and height 1280.
        this.width = wight;
        this.height = height;
        this.fps = fps;
        this.rate = rate;
    }

    public FpsInfo(JSONObject json) {
        // Missing or non-numeric keys fall back to 0, which makes isValid false.
        width = json.optInt("width", 0);
        height = json.optInt("height", 0);
        fps = json.optInt("fps", 0);
        rate = json.optInt("rate", 0);
    }
}
