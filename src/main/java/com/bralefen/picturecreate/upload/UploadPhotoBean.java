/*
 * Carries the details of one photo or video post: text, media paths, coordinates, dimensions,
 * location and flags. It is Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must write and read the fields in the same order.
 * createFromVideoInfo builds a video-type instance.
 */
package com.bralefen.picturecreate.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadPhotoBean implements Parcelable {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public String content;
    public String imagePath;
    public double lng;
    public double lat;
    public int width;
    public int height;
    public String imageId = "";
    public String location;
    public boolean isLocationOn;
    public String videoPath;
    /**
     * Stays TYPE_IMAGE unless changed, and createFromVideoInfo sets TYPE_VIDEO.
     */
    public int type = TYPE_IMAGE;
    public boolean isAddedToFocus = false;

    @Override
    public String toString() {
        return "UploadPhotoBean{" +
                "content='" + content + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", lng=" + lng +
                ", lat=" + lat +
                ", width=" + width +
                ", height=" + height +
                ", imageId='" + imageId + '\'' +
                ", location='" + location + '\'' +
                ", isLocationOn=" + isLocationOn +
                ", videoPath='" + videoPath + '\'' +
                ", type=" + type +
                ", isAddedToFocus=" + isAddedToFocus +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.imagePath);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.imageId);
        dest.writeString(this.location);
        // Booleans travel as one byte, 1 for true, and are read back as true when nonzero.
        dest.writeByte(this.isLocationOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoPath);
        // Here isAddedToFocus comes before type, unlike the declaration order. The Parcel
        // constructor reads them in this same order, so any new field must be added at the same
        // position in both methods.
        dest.writeByte(this.isAddedToFocus ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
    }

    public UploadPhotoBean() {
    }

    protected UploadPhotoBean(Parcel in) {
        this.content = in.readString();
        this.imagePath = in.readString();
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.width = in.readInt();
        this.height = in.readInt();
        this.imageId = in.readString();
        this.location = in.readString();
        this.isLocationOn = in.readByte() != 0;
        this.videoPath = in.readString();
        this.isAddedToFocus = in.readByte() != 0;
        this.type = in.readInt();
    }

    /**
     * Fields not set here keep their defaults: lng, lat, width and height are 0, imageId is empty,
     * and isAddedToFocus is false.
     */
    public static UploadPhotoBean createFromVideoInfo(String videoPath, String imagePath, String title, String location, boolean isLocationOn){
        UploadPhotoBean videoUploadRequest = new UploadPhotoBean();
        videoUploadRequest.type = UploadPhotoBean.TYPE_VIDEO;
        videoUploadRequest.videoPath = videoPath;
        videoUploadRequest.content = title;
        videoUploadRequest.imagePath = imagePath;
        videoUploadRequest.location = location;
        videoUploadRequest.isLocationOn = isLocationOn;
        return videoUploadRequest;
    }

    /**
     * Android finds this static CREATOR field by name when recreating instances from a Parcel.
     */
    public static final Parcelable.Creator<UploadPhotoBean> CREATOR = new Parcelable.Creator<UploadPhotoBean>() {
        @Override
        public UploadPhotoBean createFromParcel(Parcel source) {
            return new UploadPhotoBean(source);
        }

        @Override
        public UploadPhotoBean[] newArray(int size) {
            return new UploadPhotoBean[size];
        }
    };
}
