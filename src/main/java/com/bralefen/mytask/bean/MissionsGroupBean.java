/*
 * Pairs one group header with the list of missions shown under it, and carries both through a
 * Parcel. writeToParcel writes the mission list before the group header, and the parcel
 * constructor reads them back in that same order, which is not the field order. Each nested type
 * reads its fields back in the order it wrote them.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MissionsGroupBean implements Parcelable {

    public GroupBean group_info;
    public List<NewMissionBean> mission_list;

    protected MissionsGroupBean(Parcel in) {
        // Read first because writeToParcel writes the typed list first; a null list written there
        // comes back as null, not as an empty list.
        mission_list = in.createTypedArrayList(NewMissionBean.CREATOR);
        group_info = in.readParcelable(GroupBean.class.getClassLoader());
    }

    public static final Creator<MissionsGroupBean> CREATOR = new Creator<MissionsGroupBean>() {
        @Override
        public MissionsGroupBean createFromParcel(Parcel in) {
            return new MissionsGroupBean(in);
        }

        @Override
        public MissionsGroupBean[] newArray(int size) {
            return new MissionsGroupBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mission_list);
        dest.writeParcelable(group_info, flags);
    }

    public static class GroupBean implements Parcelable {
        public int type;
        public String title;
        public String subtitle;
        public String icon;
        public String award_desc;
        public String award_icon;
        public String schema;

        /**
         * Kept as a string array and parceled last, after schema; createStringArray turns a null
         * array back into null.
         */
        public String[] bg_color;

        /**
         * Reads the int type first, then the six strings, then the color array, matching
         * writeToParcel one for one; a new field must take the same position in both.
         */
        protected GroupBean(Parcel in) {
            type = in.readInt();
            title = in.readString();
            subtitle = in.readString();
            icon = in.readString();
            award_desc = in.readString();
            award_icon = in.readString();
            schema = in.readString();
            bg_color = in.createStringArray();
        }

        public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
            @Override
            public GroupBean createFromParcel(Parcel in) {
                return new GroupBean(in);
            }

            @Override
            public GroupBean[] newArray(int size) {
                return new GroupBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeString(icon);
            dest.writeString(award_desc);
            dest.writeString(award_icon);
            dest.writeString(schema);
            dest.writeStringArray(bg_color);
        }
    }

}
