/*
 * Represents one row of the gift ranking: uid, follow state, score, reward amount, level, profile
 * and an is_hide value. RankGiftDataBean.fromJSON builds rows from JSON, and Parcels carry them as
 * a typed list. fromJSON returns null for a null object, which lets the caller skip array entries
 * that are not objects.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class RankGiftItemBean extends BaseBean {
    public String uid;
    public boolean isFollowed;
    public long score;
    public int reward_amount; // 打赏额
    public int level;
    public AuchorBean user;
    public int is_hide; // 是否在榜单中被屏蔽

    public static RankGiftItemBean fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        RankGiftItemBean item = new RankGiftItemBean();
        // Absent keys take JSONObject's defaults: an empty string for uid, false for the flag, and
        // 0 for the numbers.
        item.uid = jsonObject.optString("uid");
        item.isFollowed = jsonObject.optBoolean("isFollowed");
        item.score = jsonObject.optLong("score");
        item.reward_amount = jsonObject.optInt("reward_amount");
        item.level = jsonObject.optInt("level");
        // The nested user is fetched as text through optString, and JSONUtils parses that text
        // into an AuchorBean.
        item.user = JSONUtils.fromJson(AuchorBean.class, jsonObject.optString("user"));
        return item;
    }

    public RankGiftItemBean() {
        super();
    }

    /**
     * Only uid is set. BaseBean's no-arg constructor runs implicitly, and every other field keeps
     * its Java default.
     */
    public RankGiftItemBean(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        // The boolean travels as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.score);
        dest.writeInt(this.reward_amount);
        dest.writeInt(this.level);
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.is_hide);
    }

    /**
     * Reads must follow writeToParcel's order exactly, with BaseBean's fields first, because a
     * mismatch shifts every later field.
     */
    protected RankGiftItemBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.score = in.readLong();
        this.reward_amount = in.readInt();
        this.level = in.readInt();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.is_hide = in.readInt();
    }

    public static final Parcelable.Creator<RankGiftItemBean> CREATOR = new Parcelable.Creator<RankGiftItemBean>() {
        @Override
        public RankGiftItemBean createFromParcel(Parcel source) {
            return new RankGiftItemBean(source);
        }

        @Override
        public RankGiftItemBean[] newArray(int size) {
            return new RankGiftItemBean[size];
        }
    };
}
