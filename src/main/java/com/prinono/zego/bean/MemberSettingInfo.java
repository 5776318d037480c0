/*
 * Describes one member's setting: whether that member's audio is forbidden, plus the live id and
 * uid it applies to. Instances come only from a Parcel, and CREATOR lets LinkMemberSetting rebuild
 * them as typed list elements.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberSettingInfo implements Parcelable {

    public boolean audio_forbid;
    public String live_id;
    public String uid;

    protected MemberSettingInfo(Parcel in) {
        // Reads audio_forbid, live_id, uid in the order writeToParcel writes them; any nonzero
        // byte means forbidden.
        audio_forbid = in.readByte() != 0;
        live_id = in.readString();
        uid = in.readString();
    }

    public static final Creator<MemberSettingInfo> CREATOR = new Creator<MemberSettingInfo>() {
        @Override
        public MemberSettingInfo createFromParcel(Parcel in) {
            return new MemberSettingInfo(in);
        }

        @Override
        public MemberSettingInfo[] newArray(int size) {
            return new MemberSettingInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (audio_forbid ? 1 : 0));
        dest.writeString(live_id);
        dest.writeString(uid);
    }
}
