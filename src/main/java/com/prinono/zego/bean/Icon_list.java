/*
 * Describes one activity icon with display, popup, countdown, red-packet and ordering data. It
 * parcels a subset of its fields and sorts icons by weight and end time. Expiry checks compare
 * end_time in seconds against either the server clock from CountDownManager or a millisecond time
 * passed in by the caller. An end_time at or below 0 never counts as ended. Only the fields
 * written in writeToParcel cross a Parcel; the rest, such as content, isHost or the red-packet
 * flags, come back with their defaults.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.hot.tangram.custom.CountDownManager;

public class Icon_list implements Parcelable, Comparable<Icon_list> {
    public int activity_id;
    public String ad_param;
    public String title;
    public String image;
    public String default_image;
    public String url;
    public int action_type;
    public float popup_height;
    public float popup_hw;

    public boolean countdown;//是否显示倒计时
    public String countdown_content;
    public String font_color;//字体颜色
    public int start_time;//活动开始时间
    public int end_time;//活动结束时间 0:表示永不结束

    public int loop_duration;
    public boolean isHost;
    public boolean isStart;
    public boolean is_tangram;
    public String templateUrl;
    public String iconData;
    public int weight;

    public String content;
    private boolean isShareRedPacket;
    private boolean isWorldRedPacket;
    public String worldRedPacketText;
    public String worldRedPacketTimeText;
    public RenqiRedPacketInfo renqiRedPacketInfo;
    public int visitor_see = 0;

    public boolean author_set;
    public int old_activity_id; //旧的活动id

    /**
     * end_time is compared straight with CountDownManager.getInstance().getServerTimeSec(), so that value must share its
     * unit, seconds since epoch.
     */
    public boolean isExpired() {
        return this.end_time > 0 && this.end_time <= CountDownManager.getInstance().getServerTimeSec();
    }

    /**
     * end_time is in seconds, so it is scaled by 1000L. The long literal makes the product a long,
     * which keeps a large end_time from overflowing an int. Example: end_time 100 and currentMilli
     * 99,500 leave 500 ms. A negative result means the end time has passed.
     */
    public long getEndRemained(long currentMilli) {
        return this.end_time * 1000L - currentMilli;
    }

    /**
     * Unlike isExpired, this uses the caller's millisecond clock. With end_time 0 it returns false
     * however large the clock value is.
     */
    public boolean shouldEnd(long currentTimeMills) {
        return this.end_time > 0 && this.getEndRemained(currentTimeMills) <= 0L;
    }

    public boolean isShareRedPacket() {
        return isShareRedPacket;
    }

    /**
     * Setting the flag to true also overwrites loop_duration with a fixed value. Setting it to
     * false leaves loop_duration as it was.
     */
    public void setShareRedPacket(boolean shareRedPacket) {
        isShareRedPacket = shareRedPacket;
        if (isShareRedPacket) {
            this.loop_duration = 2147483;
        }
    }

    public boolean isWorldRedPacket() {
        return isWorldRedPacket;
    }

    /**
     * Follows the same rule as setShareRedPacket: true overwrites loop_duration, and false does
     * not restore it.
     */
    public void setWorldRedPacket(boolean worldRedPacket) {
        isWorldRedPacket = worldRedPacket;
        if (isWorldRedPacket) {
            this.loop_duration = 2147483;
        }
    }

    /**
     * toString includes fields that writeToParcel leaves out, such as content and the red-packet
     * flags, so it can show values that a parcel round trip drops.
     */
    @Override
    public String toString() {
        return "Icon_list{" +
                "activity_id=" + activity_id +
                ", ad_param='" + ad_param + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", default_image='" + default_image + '\'' +
                ", url='" + url + '\'' +
                ", action_type=" + action_type +
                ", popup_height=" + popup_height +
                ", popup_hw=" + popup_hw +
                ", content='" + content + '\'' +
                ", countdown=" + countdown +
                ", countdown_content='" + countdown_content + '\'' +
                ", font_color='" + font_color + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", loop_duration=" + loop_duration +
                ", isHost=" + isHost +
                ", isStart=" + isStart +
                ", isShareRedPacket=" + isShareRedPacket +
                ", isWorldRedPacket=" + isWorldRedPacket +
                ", worldRedPacketText='" + worldRedPacketText + '\'' +
                ", worldRedPacketTimeText='" + worldRedPacketTimeText + '\'' +
                ", author_set='" + author_set + '\'' +
                ", old_activity_id='" + old_activity_id + '\'' +
                '}';
    }

    public Icon_list() {
    }

    /**
     * The write order must match the Parcel constructor field for field. default_image is written
     * after loop_duration, not next to image, and the constructor follows the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activity_id);
        dest.writeString(this.ad_param);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeInt(this.action_type);
        dest.writeFloat(this.popup_height);
        dest.writeFloat(this.popup_hw);
        dest.writeByte(this.countdown ? (byte) 1 : (byte) 0);
        dest.writeString(this.countdown_content);
        dest.writeString(this.font_color);
        dest.writeInt(this.start_time);
        dest.writeInt(this.end_time);
        dest.writeInt(this.loop_duration);
        dest.writeString(this.default_image);
        dest.writeByte(this.is_tangram ? (byte) 1 : (byte) 0);
        dest.writeString(this.templateUrl);
        dest.writeString(this.iconData);
        dest.writeInt(this.weight);
    }

    /**
     * Sorts higher weight first, then earlier end_time first when weights are equal. Example:
     * between weights 5 and 3, the weight-5 icon gets -1. With equal weight 2 and end_times 0 and
     * 500, the icon with end_time 0 comes first. compareTo returns 0 only when both weight and
     * end_time match.
     */
    @Override
    public int compareTo(Icon_list first) {

        if(this.weight > first.weight) return -1;
        if(this.weight == first.weight){
            if(this.end_time < first.end_time) return -1;
            if(this.end_time == first.end_time) return 0;
        }
        // Reached when this weight is lower, or when weights tie and this end_time is later.
        return 1;
    }

    /**
     * Reads fields in writeToParcel order. Fields that are not written keep their initial values,
     * such as visitor_see at 0.
     */
    protected Icon_list(Parcel in) {
        this.activity_id = in.readInt();
        this.ad_param = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.url = in.readString();
        this.action_type = in.readInt();
        this.popup_height = in.readFloat();
        this.popup_hw = in.readFloat();
        this.countdown = in.readByte() != 0;
        this.countdown_content = in.readString();
        this.font_color = in.readString();
        this.start_time = in.readInt();
        this.end_time = in.readInt();
        this.loop_duration = in.readInt();
        this.default_image = in.readString();
        this.is_tangram = in.readByte() != 0;
        this.templateUrl = in.readString();
        this.iconData = in.readString();
        this.weight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Icon_list> CREATOR = new Creator<Icon_list>() {
        @Override
        public Icon_list createFromParcel(Parcel source) {
            return new Icon_list(source);
        }

        @Override
        public Icon_list[] newArray(int size) {
            return new Icon_list[size];
        }
    };
}
