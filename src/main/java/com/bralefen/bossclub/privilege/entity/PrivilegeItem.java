/*
 * One privilege entry in a club privilege list: text, icon, level, lock state and display colors.
 * Items are written to a Parcel as twelve fields in a fixed order and read back the same way, and
 * BossClubPrivilegeEntity rebuilds whole lists of them through CREATOR. The lock state defaults to
 * locked until it is set.
 */
package com.bralefen.bossclub.privilege.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivilegeItem implements Parcelable {
    /**
     * Only value 1 means unlocked. Because lockStatus starts at LOCKED (2), an item counts as
     * locked unless a 1 is assigned.
     */
    public static final int UN_LOCKED = 1;//已解锁
    public static final int LOCKED = 2;//未解锁

    public String desc;
    public String flag;
    public String icon;
    public long id;
    public long level;
    public int lockStatus = LOCKED;//解锁状态
    public String name;
    public String toast;
    /**
     * The colors are kept as raw strings; nothing here parses or checks them.
     */
    public String nameColor;
    public String backColor;
    public String descColor;
    public String iconText;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is desc, flag, icon, id, level, lockStatus, then six strings. The Parcel
     * constructor must follow it exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.flag);
        dest.writeString(this.icon);
        dest.writeLong(this.id);
        dest.writeLong(this.level);
        dest.writeInt(this.lockStatus);
        dest.writeString(this.name);
        dest.writeString(this.toast);
        dest.writeString(this.nameColor);
        dest.writeString(this.backColor);
        dest.writeString(this.descColor);
        dest.writeString(this.iconText);
    }

    public PrivilegeItem() {
    }

    /**
     * Mirrors writeToParcel; the lockStatus read replaces the LOCKED default with the sent value.
     */
    protected PrivilegeItem(Parcel in) {
        this.desc = in.readString();
        this.flag = in.readString();
        this.icon = in.readString();
        this.id = in.readLong();
        this.level = in.readLong();
        this.lockStatus = in.readInt();
        this.name = in.readString();
        this.toast = in.readString();
        this.nameColor = in.readString();
        this.backColor = in.readString();
        this.descColor = in.readString();
        this.iconText = in.readString();
    }

    /**
     * BossClubPrivilegeEntity passes this to createTypedArrayList to rebuild its list of items.
     */
    public static final Creator<PrivilegeItem> CREATOR = new Creator<PrivilegeItem>() {
        @Override
        public PrivilegeItem createFromParcel(Parcel source) {
            return new PrivilegeItem(source);
        }

        @Override
        public PrivilegeItem[] newArray(int size) {
            return new PrivilegeItem[size];
        }
    };
}
