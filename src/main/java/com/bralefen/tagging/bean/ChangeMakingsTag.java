/*
 * Carries a change to a list of tag strings, with a uid and a type: TYPE_ME (1) for the user's own
 * tags or TYPE_OTHER (0) for another user's. It is Parcelable: writeToParcel writes type, the list
 * and uid in that order, and the Parcel constructor must read them back in the same order.
 */
package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChangeMakingsTag implements Parcelable {

    public static int TYPE_ME = 1;

    //别人版
    public static int TYPE_OTHER = 0;

    public int type;

    public List<String> makingsTagList;

    public String uid;

    public ChangeMakingsTag(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeStringList(this.makingsTagList);
        dest.writeString(this.uid);
    }

    protected ChangeMakingsTag(Parcel in) {
        this.type = in.readInt();
        // createStringArrayList is the reading counterpart of writeStringList.
        this.makingsTagList = in.createStringArrayList();
        this.uid = in.readString();
    }

    public static final Creator<ChangeMakingsTag> CREATOR = new Creator<ChangeMakingsTag>() {
        @Override
        public ChangeMakingsTag createFromParcel(Parcel source) {
            return new ChangeMakingsTag(source);
        }

        @Override
        public ChangeMakingsTag[] newArray(int size) {
            return new ChangeMakingsTag[size];
        }
    };
}
