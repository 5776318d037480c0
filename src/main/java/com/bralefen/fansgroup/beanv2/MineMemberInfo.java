/*
 * Holds a member's state in one fans group: ids, role, status, level scores, expiry and VIP data.
 * getExpireDate turns the expire_time text into a Date through one shared formatter, and
 * isMaxLevel compares the two score fields. The Parcelable code writes twenty fields in a fixed
 * order, and subclasses build on it by calling super first.
 */
package com.bralefen.fansgroup.beanv2;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我在粉丝团中的信息。
 */
public class MineMemberInfo implements Parcelable {
    public static final String EXPIRE_TIME_STR_FORMAT = "yyyy-MM-dd HH:mm:ss";
    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat EXPIRE_TIME_FORMAT = new SimpleDateFormat(EXPIRE_TIME_STR_FORMAT, Locale.getDefault());
    public String id;
    public String uid;//成员id
    public String role;
    public String club_id;//粉丝团id
    public String anchor_uid;//主播id
    public int status;//状态：1.可用2.即将过期3.已过期4.已禁用。
    public long level_score;//当前等级积分
    public String join_time;//加入时间
    public String expire_time;//过期时间
    public String expire_time_str;//用于显示的时间，会与1.即将过期的提示文案拼接
    public String expire_time_color;//expire_time_str 的颜色
    public boolean expire_time_notice;
    public boolean vip_user;// 否是vip用户
    public String vip_name;//vip等级
    public int vip_position;
    public String create_time;//创建时间
    public String modify_time;//最后一次修改时间
    public int level;//活跃等级：1.30，对应实际的level-1
    public long target_level_score;//升级积分
    public long signDay;//连续签到的天数

    public MineMemberInfo() {
    }

    public Date getExpireDate() {
        try {
            // SimpleDateFormat.parse throws for a null expire_time or for text whose start does
            // not match the pattern. The catch turns either case into a null return, so callers
            // must check for null.
            return EXPIRE_TIME_FORMAT.parse(expire_time);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isMaxLevel() {
        // Strictly greater: level_score 500 against target_level_score 500 gives false, while 501
        // against 500 gives true.
        return level_score > target_level_score;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two booleans are written as bytes 1 or 0, and ints and longs keep their widths. Any new
     * field must be added at the same position here and in the Parcel constructor, or every later
     * read is shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.role);
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeInt(this.status);
        dest.writeLong(this.level_score);
        dest.writeString(this.join_time);
        dest.writeString(this.expire_time);
        dest.writeString(this.expire_time_str);
        dest.writeString(this.expire_time_color);
        dest.writeByte(this.expire_time_notice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vip_user ? (byte) 1 : (byte) 0);
        dest.writeString(this.vip_name);
        dest.writeInt(this.vip_position);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeLong(this.signDay);
    }

    protected MineMemberInfo(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.role = in.readString();
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.status = in.readInt();
        this.level_score = in.readLong();
        this.join_time = in.readString();
        this.expire_time = in.readString();
        this.expire_time_str = in.readString();
        this.expire_time_color = in.readString();
        this.expire_time_notice = in.readByte() != 0;
        this.vip_user = in.readByte() != 0;
        this.vip_name = in.readString();
        this.vip_position = in.readInt();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        this.signDay = in.readLong();
    }

    public static final Creator<MineMemberInfo> CREATOR = new Creator<MineMemberInfo>() {
        @Override
        public MineMemberInfo createFromParcel(Parcel source) {
            return new MineMemberInfo(source);
        }

        @Override
        public MineMemberInfo[] newArray(int size) {
            return new MineMemberInfo[size];
        }
    };
}
