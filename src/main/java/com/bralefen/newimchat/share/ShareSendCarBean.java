/*
 * A Parcelable holder for share card fields, so a card can be passed in an Intent. writeToParcel
 * and the Parcel constructor handle the ten strings and then the three ints in the same fixed
 * order. A field that is added or moved must change in both places at the same position, or every
 * later field is read into the wrong slot.
 */
package com.bralefen.newimchat.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareSendCarBean implements Parcelable {
    public String userid;
    public String receiverList;
    public String icon;
    public String imgPath;
    public String title;
    public String text;
    public String guide;
    public String url;
    public String word;
    public String page;
    public int feedType;
    public int from;
    public int isJumpCard = 0;

    public static final Creator<ShareSendCarBean> CREATOR = new Creator<ShareSendCarBean>() {
        @Override
        public ShareSendCarBean createFromParcel(Parcel in) {
            return new ShareSendCarBean(in);
        }

        @Override
        public ShareSendCarBean[] newArray(int size) {
            return new ShareSendCarBean[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(receiverList);
        dest.writeString(icon);
        dest.writeString(imgPath);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(guide);
        dest.writeString(url);
        dest.writeString(word);
        dest.writeString(page);
        dest.writeInt(feedType);
        dest.writeInt(from);
        dest.writeInt(isJumpCard);
    }

    /**
     * Leaves every string null and feedType, from and isJumpCard at 0.
     */
    public ShareSendCarBean() {
    }

    protected ShareSendCarBean(Parcel in) {
        userid = in.readString();
        receiverList = in.readString();
        icon = in.readString();
        imgPath = in.readString();
        title = in.readString();
        text = in.readString();
        guide = in.readString();
        url = in.readString();
        word = in.readString();
        page = in.readString();
        feedType = in.readInt();
        from = in.readInt();
        isJumpCard = in.readInt();
    }
}
