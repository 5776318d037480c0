/*
 * Activity mark of a group member: a status code from 0 to 4, a first-activity flag, two icons,
 * and the raw JSON it was read from. It parcels its fields after the parent's, and isSame compares
 * two marks while ignoring the raw string.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

public class QHGroupMemberActiveMark extends BaseBean {
    public static final int STATUS_NONE = 0;  // 无状态
    public static final int STATUS_DIVE = 1;  //潜水
    public static final int STATUS_SLACK_OFF = 2;  //偷懒
    public static final int STATUS_BUBBLE = 3;  //冒泡
    public static final int STATUS_ACTIVE = 4;  //活跃

    /**
     * 状态
     * 1 潜水
     * 2 偷懒
     * 3 冒泡
     * 4 活跃
     */
    public int status = STATUS_NONE;
    public int first = 0;  //是否第一次以一次以上
    public String icon = "";  //活跃图标
    public String first_icon = "";  //当日，第一次活跃，显示图标
    /**
     * Raw JSON the mark was parsed from; QHGroupMember.setActiveMark fills it.
     */
    public String activeMarkStr = "";

    public QHGroupMemberActiveMark() {
    }

    /**
     * Any non-zero status counts, so diving (1) is active here too.
     */
    public boolean isActive() {
        return status != STATUS_NONE;
    }

    public boolean isActiveFirst() {
        // Only the value 1 counts; 0 or 2 give false.
        return first == 1;
    }

    /**
     * Null gives false; icon strings compare through TextUtils.equals, so two null icons are
     * equal.
     */
    public boolean isSame(QHGroupMemberActiveMark other) {
        if (other == null) {
            return false;
        }
        return this.status == other.status && this.first == other.first
                && TextUtils.equals(this.icon, other.icon)
                && TextUtils.equals(this.first_icon, other.first_icon);
    }
    /**
     * Reads the five fields in the order writeToParcel writes them.
     */
    public void readFromParcel(Parcel source) {
        status = source.readInt();
        first = source.readInt();
        icon = source.readString();
        first_icon = source.readString();
        activeMarkStr = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(status);
        dest.writeInt(first);
        dest.writeString(icon);
        dest.writeString(first_icon);
        dest.writeString(activeMarkStr);
    }

    /**
     * Reads the parent's data first, then the fields in write order.
     */
    protected QHGroupMemberActiveMark(Parcel in) {
        super(in);
        status = in.readInt();
        first = in.readInt();
        icon = in.readString();
        first_icon = in.readString();
        activeMarkStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QHGroupMemberActiveMark> CREATOR = new Parcelable.Creator<QHGroupMemberActiveMark>() {
        @Override
        public QHGroupMemberActiveMark createFromParcel(Parcel source) {
            return new QHGroupMemberActiveMark(source);
        }

        @Override
        public QHGroupMemberActiveMark[] newArray(int size) {
            return new QHGroupMemberActiveMark[size];
        }
    };
}
