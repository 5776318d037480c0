/*
 * Carries the privilege set of one noble level and moves it between Android components as a
 * Parcelable. The outer bean writes each Privilege entry with writeParcelable, and its protected
 * Parcel constructor reads them back in the same positional order, so the two lists must stay
 * aligned field for field. Privilege does the same with its own int and string values. Null
 * entries survive the trip, because writeParcelable records a null marker that readParcelable
 * turns back into null.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The privileges of one noble level, each entry null when the level lacks it.
 */
public class PrivilegePropertyBean implements Parcelable {

    /**
     * A present entry may still be closed: Privilege.isOpen tells open from closed, while a null
     * entry has no status at all.
     */
    public Privilege welcome;
    public Privilege border;
    public Privilege chat_skin;
    public Privilege vip_service;
    public Privilege low_access;
    public Privilege experience_speed;
    public Privilege medal;
    public Privilege mounts;
    public Privilege rank_hide;
    public Privilege m_sequence;
    public Privilege followings_hide;
    public Privilege followings_stranger_hide;
    public Privilege font_color;
    public Privilege hide_record;
    public Privilege prevent_kick;
    public Privilege noble_nameplate;
    public Privilege prominenty;
    public Privilege mystery_man;
    public Privilege gift_broadcast;
    public Privilege gift;
    public Privilege noble_pic;

    public PrivilegePropertyBean() {
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 21 entries in declaration order. Parcel data is positional, so a field added here
     * must be added at the same place in the Parcel constructor, or every later entry is read into
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.welcome, flags);
        dest.writeParcelable(this.border, flags);
        dest.writeParcelable(this.chat_skin, flags);
        dest.writeParcelable(this.vip_service, flags);
        dest.writeParcelable(this.low_access, flags);
        dest.writeParcelable(this.experience_speed, flags);
        dest.writeParcelable(this.medal, flags);
        dest.writeParcelable(this.mounts, flags);
        dest.writeParcelable(this.rank_hide, flags);
        dest.writeParcelable(this.m_sequence, flags);
        dest.writeParcelable(this.followings_hide, flags);
        dest.writeParcelable(this.followings_stranger_hide, flags);
        dest.writeParcelable(this.font_color, flags);
        dest.writeParcelable(this.hide_record, flags);
        dest.writeParcelable(this.prevent_kick, flags);
        dest.writeParcelable(this.noble_nameplate, flags);
        dest.writeParcelable(this.prominenty, flags);
        dest.writeParcelable(this.mystery_man, flags);
        dest.writeParcelable(this.gift_broadcast, flags);
        dest.writeParcelable(this.gift, flags);
        dest.writeParcelable(this.noble_pic, flags);
    }

    /**
     * Reads the entries back in exactly the order writeToParcel wrote them. Privilege's class
     * loader is passed so that readParcelable can find Privilege's CREATOR when unmarshalling.
     */
    protected PrivilegePropertyBean(Parcel in) {
        this.welcome = in.readParcelable(Privilege.class.getClassLoader());
        this.border = in.readParcelable(Privilege.class.getClassLoader());
        this.chat_skin = in.readParcelable(Privilege.class.getClassLoader());
        this.vip_service = in.readParcelable(Privilege.class.getClassLoader());
        this.low_access = in.readParcelable(Privilege.class.getClassLoader());
        this.experience_speed = in.readParcelable(Privilege.class.getClassLoader());
        this.medal = in.readParcelable(Privilege.class.getClassLoader());
        this.mounts = in.readParcelable(Privilege.class.getClassLoader());
        this.rank_hide = in.readParcelable(Privilege.class.getClassLoader());
        this.m_sequence = in.readParcelable(Privilege.class.getClassLoader());
        this.followings_hide = in.readParcelable(Privilege.class.getClassLoader());
        this.followings_stranger_hide = in.readParcelable(Privilege.class.getClassLoader());
        this.font_color = in.readParcelable(Privilege.class.getClassLoader());
        this.hide_record = in.readParcelable(Privilege.class.getClassLoader());
        this.prevent_kick = in.readParcelable(Privilege.class.getClassLoader());
        this.noble_nameplate = in.readParcelable(Privilege.class.getClassLoader());
        this.prominenty = in.readParcelable(Privilege.class.getClassLoader());
        this.mystery_man = in.readParcelable(Privilege.class.getClassLoader());
        this.gift_broadcast = in.readParcelable(Privilege.class.getClassLoader());
        this.gift = in.readParcelable(Privilege.class.getClassLoader());
        this.noble_pic = in.readParcelable(Privilege.class.getClassLoader());
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild the bean from a Parcel;
     * newArray supplies typed arrays for Parcel array reads.
     */
    public static final Creator<PrivilegePropertyBean> CREATOR = new Creator<PrivilegePropertyBean>() {
        @Override
        public PrivilegePropertyBean createFromParcel(Parcel source) {
            return new PrivilegePropertyBean(source);
        }

        @Override
        public PrivilegePropertyBean[] newArray(int size) {
            return new PrivilegePropertyBean[size];
        }
    };

    /**
     * One privilege: whether it is open (status 1) and the values the privilege shows with (text,
     * resources, colour, scale, equipment, icon, nickname); each is null when not given.
     */
    public static class Privilege implements Parcelable {
        public int status;
        public String text;
        public String resource_name;
        public String resource_left;
        public String resource_right;
        public String color;
        public String scale;
        public String equipment_id;
        public String icon;
        public String nickname;

        public Privilege() {
        }

        /**
         * Only status 1 counts as open; 0, the default when the value is never set, and every
         * other value read as closed.
         */
        public boolean isOpen() {
            return status == 1;
        }

        public String getText() {
            return text;
        }

        public String getResourceName() {
            return resource_name;
        }

        public String getResourceLeft() {
            return resource_left;
        }

        public String getResourceRight() {
            return resource_right;
        }

        public String getColor() {
            return color;
        }

        public String getScale() {
            return scale;
        }

        public String getEquipmentId() {
            return equipment_id;
        }

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes status first, then the nine strings in field order; writeString accepts null, so
         * missing values come back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeString(text);
            dest.writeString(resource_name);
            dest.writeString(resource_left);
            dest.writeString(resource_right);
            dest.writeString(color);
            dest.writeString(scale);
            dest.writeString(equipment_id);
            dest.writeString(icon);
            dest.writeString(nickname);
        }

        /**
         * Must read in the same order as writeToParcel: one int, then the nine strings, or values
         * shift into the wrong fields.
         */
        protected Privilege(Parcel in) {
            status = in.readInt();
            text = in.readString();
            resource_name = in.readString();
            resource_left = in.readString();
            resource_right = in.readString();
            color = in.readString();
            scale = in.readString();
            equipment_id = in.readString();
            icon = in.readString();
            nickname = in.readString();
        }

        /**
         * The outer bean's readParcelable calls rely on this CREATOR to rebuild each Privilege
         * entry.
         */
        public static final Creator<Privilege> CREATOR = new Creator<Privilege>() {
            @Override
            public Privilege createFromParcel(Parcel source) {
                return new Privilege(source);
            }

            @Override
            public Privilege[] newArray(int size) {
                return new Privilege[size];
            }
        };
    }
}
