/*
 * Carries a list of per-member settings across a Parcel as a typed list of MemberSettingInfo
 * entries.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LinkMemberSetting implements Parcelable {

    public List<MemberSettingInfo> setting;


    protected LinkMemberSetting(Parcel in) {
        // createTypedArrayList pairs with writeTypedList: no class names are stored, so every
        // element must be a MemberSettingInfo, and a null list written earlier is read back as
        // null.
        setting = in.createTypedArrayList(MemberSettingInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(setting);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkMemberSetting> CREATOR = new Creator<LinkMemberSetting>() {
        @Override
        public LinkMemberSetting createFromParcel(Parcel in) {
            return new LinkMemberSetting(in);
        }

        @Override
        public LinkMemberSetting[] newArray(int size) {
            return new LinkMemberSetting[size];
        }
    };
}
