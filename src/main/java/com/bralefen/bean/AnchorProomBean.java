/*
 * Carries one party room as a Parcelable. The creator calls the protected constructor, which reads
 * each field in exactly the order writeToParcel writes it.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A party room as search and the nearby list show it: id, name, cover, its live id, heat and how
 * many users collected (joined) it.
 */
public class AnchorProomBean implements Parcelable {
    public String prid;
    public String prname;
    public String avatar;
    public String liveid;
    public long collect;
    public boolean isCollected;
    public long current_heat;
    public long watches;

    public AnchorProomBean() {
    }

    /**
     * The field order must match writeToParcel exactly; a field added to one method must be added
     * at the same position in the other, or every later value is read from the wrong bytes.
     */
    protected AnchorProomBean(Parcel in) {
        prid = in.readString();
        prname = in.readString();
        avatar = in.readString();
        liveid = in.readString();
        collect = in.readLong();
        // The boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        isCollected = in.readByte() != 0;
        current_heat = in.readLong();
        watches = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prid);
        dest.writeString(prname);
        dest.writeString(avatar);
        dest.writeString(liveid);
        dest.writeLong(collect);
        dest.writeByte(isCollected ? (byte) 1 : (byte) 0);
        dest.writeLong(current_heat);
        dest.writeLong(watches);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AnchorProomBean> CREATOR = new Parcelable.Creator<AnchorProomBean>() {
        @Override
        public AnchorProomBean createFromParcel(Parcel source) {
            return new AnchorProomBean(source);
        }

        @Override
        public AnchorProomBean[] newArray(int size) {
            return new AnchorProomBean[size];
        }
    };
}
