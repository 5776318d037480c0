/*
 * Holds the state of a red packet with its timing, sender and rule, built from JSON or carried
 * through a Parcel. fromJSON converts a JSONObject with JSONUtils and then derives leftTime from
 * the two timestamps. getLeftTimeStr formats that remaining time for display. The Parcel
 * constructor and writeToParcel must keep the same field order, including leftTime and type at the
 * end.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.utils.TimeUtils;

import org.json.JSONObject;

/**
 * Description:人气红包信息
 */
public class RenqiRedPacketInfo implements Parcelable {
    public long nowTimestamp; //此时时间戳
    public long endTimestamp;//红包结束时间戳
    public int num; //个数
    public String feedId; //动态ID
    public int queueNum; //序号
    public AuchorBean senderUserInfo; //用户信息
    public int status;
    public long amount;
    public String rule; //规则
    public String tsId;
    public long version;
    public long leftTime; //剩余时间

    /**
     * Defaults to 1 for instances made by the no-argument constructor; the Parcel constructor
     * overwrites it with the stored value.
     */
    public int type = 1;

    protected RenqiRedPacketInfo(Parcel in) {
        this.nowTimestamp = in.readLong();
        this.endTimestamp = in.readLong();
        this.num = in.readInt();
        this.feedId = in.readString();
        this.queueNum = in.readInt();
        this.senderUserInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.status = in.readInt();
        this.amount = in.readLong();
        this.rule = in.readString();
        this.tsId = in.readString();
        this.version = in.readLong();
        this.leftTime = in.readLong();
        this.type = in.readInt();
    }

    /**
     * Returns null for null input; otherwise leftTime is endTimestamp minus nowTimestamp, so
     * endTimestamp 5000 with nowTimestamp 3000 gives 2000, and a packet already past its end gives
     * a negative value.
     */
    public static RenqiRedPacketInfo fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // If the conversion below throws, null is returned, as for null input.
        RenqiRedPacketInfo bean = new RenqiRedPacketInfo();
        try {
            bean = JSONUtils.fromJson(RenqiRedPacketInfo.class, jsonObject.toString());
            // Any leftTime present in the JSON is replaced by this difference, so the field always
            // matches the two timestamps of the same JSON.
            bean.leftTime = bean.endTimestamp - bean.nowTimestamp;
        } catch (Exception e) {
            return null;
        }
        return bean;
    }

    public RenqiRedPacketInfo() {
    }

    /**
     * Puts a fixed countdown label in front of TimeUtils.formatCountdown of leftTime; leftTime is
     * not recomputed here, so the text is only as current as the last assignment to leftTime.
     */
    public String getLeftTimeStr() {
        return "倒计时：" + TimeUtils.formatCountdown(this.leftTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RenqiRedPacketInfo{");
        sb.append("nowTimestamp=").append(nowTimestamp);
        sb.append(", endTimestamp=").append(endTimestamp);
        sb.append(", num=").append(num);
        sb.append(", feedId='").append(feedId).append('\'');
        sb.append(", queueNum=").append(queueNum);
        // Only the sender's uid is printed, or an empty string when senderUserInfo is null, which
        // keeps the nested object out of the output.
        sb.append(", senderUserUid=").append(senderUserInfo != null ? senderUserInfo.getUid() : "");
        sb.append(", status=").append(status);
        sb.append(", amount=").append(amount);
        sb.append(", rule='").append(rule).append('\'');
        sb.append(", tsId='").append(tsId).append('\'');
        sb.append(", version=").append(version);
        sb.append(", leftTime=").append(leftTime);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Written in the order the Parcel constructor reads: two timestamps, num, feedId, queueNum,
     * sender, status, amount, rule, tsId, version, leftTime, type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.nowTimestamp);
        dest.writeLong(this.endTimestamp);
        dest.writeInt(this.num);
        dest.writeString(this.feedId);
        dest.writeInt(this.queueNum);
        dest.writeParcelable(this.senderUserInfo, flags);
        dest.writeInt(this.status);
        dest.writeLong(this.amount);
        dest.writeString(this.rule);
        dest.writeString(this.tsId);
        dest.writeLong(this.version);
        dest.writeLong(this.leftTime);
        dest.writeInt(this.type);
    }

    public static final Creator<RenqiRedPacketInfo> CREATOR = new Creator<RenqiRedPacketInfo>() {
        @Override
        public RenqiRedPacketInfo createFromParcel(Parcel source) {
            return new RenqiRedPacketInfo(source);
        }

        @Override
        public RenqiRedPacketInfo[] newArray(int size) {
            return new RenqiRedPacketInfo[size];
        }
    };
}
