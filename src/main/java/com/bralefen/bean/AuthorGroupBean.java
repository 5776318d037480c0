/*
 * Describes a group (id, name, owner, notice, avatar, counters, the in flag, apply time and
 * per-group settings) and moves it across Android Parcels. Fields are private and reached through
 * plain getters and setters. The nested SettingsBean holds two int switches and parcels itself.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, with
 * settings written as a nested Parcelable between apply_time and applied_today.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorGroupBean implements Parcelable {

    private long gid;
    private String gname;
    private String owner;
    private String notice;
    private String avatar;
    private int modtime;
    private int version;
    private int total;
    private boolean in;
    private int apply_time; //申请时间戳
    /*
     * top 是否置顶，0表示没有，1表示有；
     * no_distub 是否屏蔽消息，0表示没有，1表示有
     */
    private SettingsBean settings;
    private boolean applied_today;

    /**
     * The accessors below only read or assign the private fields; none validates a value, and
     * object values are stored by reference.
     */
    public boolean isApplied_today() {
        return applied_today;
    }

    public void setApplied_today(boolean applied_today) {
        this.applied_today = applied_today;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public int getApply_time() {
        return apply_time;
    }

    public void setApply_time(int apply_time) {
        this.apply_time = apply_time;
    }

    public boolean isIn() {
        return in;
    }

    public void setIn(boolean in) {
        this.in = in;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getModtime() {
        return modtime;
    }

    public void setModtime(int modtime) {
        this.modtime = modtime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Nested Parcelable for the two switches described above; each is parcelled as a full int, so
     * values other than 0 and 1 survive a round trip unchanged.
     */
    public static class SettingsBean implements Parcelable {

        public static final Creator<SettingsBean> CREATOR = new Creator<SettingsBean>() {
            @Override
            public SettingsBean createFromParcel(Parcel in) {
                return new SettingsBean(in);
            }

            @Override
            public SettingsBean[] newArray(int size) {
                return new SettingsBean[size];
            }
        };
        private int top;
        private int no_distub;

        /**
         * Leaves both switches at 0.
         */
        public SettingsBean() {

        }

        public int getNo_distub() {
            return no_distub;
        }

        public int getTop() {
            return top;
        }

        public void setNo_distub(int no_distub) {
            this.no_distub = no_distub;
        }

        public void setTop(int top) {
            this.top = top;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // top is written before no_distub, matching the read order in the Parcel constructor.
            dest.writeInt(this.top);
            dest.writeInt(this.no_distub);
        }

        protected SettingsBean(Parcel in) {
            this.top = in.readInt();
            this.no_distub = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.gid);
        dest.writeString(this.gname);
        dest.writeString(this.owner);
        dest.writeString(this.notice);
        dest.writeString(this.avatar);
        dest.writeInt(this.modtime);
        dest.writeInt(this.version);
        dest.writeInt(this.total);
        // Booleans are written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.in ? (byte) 1 : (byte) 0);
        dest.writeInt(this.apply_time);
        // settings may be null; writeParcelable records that, and readParcelable then returns
        // null.
        dest.writeParcelable(this.settings, flags);
        dest.writeByte(this.applied_today ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its Java default: zero, false or null.
     */
    public AuthorGroupBean() {
    }

    protected AuthorGroupBean(Parcel in) {
        this.gid = in.readLong();
        this.gname = in.readString();
        this.owner = in.readString();
        this.notice = in.readString();
        this.avatar = in.readString();
        this.modtime = in.readInt();
        this.version = in.readInt();
        this.total = in.readInt();
        this.in = in.readByte() != 0;
        this.apply_time = in.readInt();
        // Uses SettingsBean's class loader so the nested type can be found while the Parcel is
        // read.
        this.settings = in.readParcelable(SettingsBean.class.getClassLoader());
        this.applied_today = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<AuthorGroupBean> CREATOR = new Creator<AuthorGroupBean>() {
        @Override
        public AuthorGroupBean createFromParcel(Parcel source) {
            return new AuthorGroupBean(source);
        }

        @Override
        public AuthorGroupBean[] newArray(int size) {
            return new AuthorGroupBean[size];
        }
    };
}
