/*
 * Parcelable result pairing a string user id with a success flag. The id is written first and the
 * flag second as a single byte, and the reading constructor follows the same order.
 */
package com.bralefen.me.anchor.family.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfirmFamilyAgentEntity implements Parcelable {

    public static final Creator<ConfirmFamilyAgentEntity> CREATOR = new Creator<ConfirmFamilyAgentEntity>() {
        @Override
        public ConfirmFamilyAgentEntity createFromParcel(Parcel in) {
            return new ConfirmFamilyAgentEntity(in);
        }

        @Override
        public ConfirmFamilyAgentEntity[] newArray(int size) {
            return new ConfirmFamilyAgentEntity[size];
        }
    };
    public String uid;
    public boolean success;

    protected ConfirmFamilyAgentEntity(Parcel in) {
        uid = in.readString();
        // writeToParcel only writes 1 or 0, and any nonzero byte is read as true.
        success = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeByte((byte) (success ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
