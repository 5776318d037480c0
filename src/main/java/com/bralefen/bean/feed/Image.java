package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One picture of a feed: its url and pixel size. The field names are the JSON keys, so the list
 * can be written back as JSON as it is.
 */
public class Image implements Parcelable {
    public String image;
    public int width;
    public int height;

    public Image() {
    }

    /** Null for a null entry or one without an image url. */
    public static Image fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        String url = json.optString("image");
        if (url.isEmpty()) {
            return null;
        }
        Image image = new Image();
        image.image = url;
        image.width = json.optInt("width");
        image.height = json.optInt("height");
        return image;
    }

    protected Image(Parcel in) {
        image = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
