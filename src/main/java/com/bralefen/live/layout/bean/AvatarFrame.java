/*
 * Holds an avatar frame's image and animation strings and passes them through a Parcel, writing
 * and reading both in one fixed order. isSame lets callers tell whether a new frame differs from
 * the current one.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AvatarFrame implements Parcelable {
    public String image;
    public String animation;

    public String getAnimation() {
        return animation;
    }

    public String getImage() {
        return image;
    }
    /**
     * Returns false for a null frame. Otherwise both fields must match, and TextUtils.equals
     * counts two nulls as equal, so two empty frames compare as the same.
     */
    public boolean isSame(AvatarFrame frame){
        if (frame == null){
            return false;
        }
        return TextUtils.equals(image,frame.image)&&TextUtils.equals(animation,frame.animation);
    }
    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public AvatarFrame() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below, image first.
        dest.writeString(this.image);
        dest.writeString(this.animation);
    }

    protected AvatarFrame(Parcel in) {
        this.image = in.readString();
        this.animation = in.readString();
    }

    public static final Creator<AvatarFrame> CREATOR = new Creator<AvatarFrame>() {
        @Override
        public AvatarFrame createFromParcel(Parcel source) {
            return new AvatarFrame(source);
        }

        @Override
        public AvatarFrame[] newArray(int size) {
            return new AvatarFrame[size];
        }
    };
}
