/*
 * Holds a follow push message naming the follower (user) and the one being followed (following).
 * Each is kept both as raw JSON text and as a mapped AuchorBean. parse reads both from nested
 * keys, convert rebuilds the beans from the stored text, and the Parcelable methods copy all
 * fields in one fixed order. The follower's uid becomes sendUserId.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

/**
 * 关注推送实体类
 */
public class PushFollowingBean extends BasePushMessage {

    public PushFollowingBean() {}

    public String liveid;
    public String creatime;
    public AuchorBean user;//关注者
    public AuchorBean following;//被关注者
    public String userJson;
    public String followingJson;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        creatime = json.optString("creatime");
        // optString turns a nested object into its JSON text, so userJson holds the serialized
        // follower; a missing key gives an empty string, and user then stays null.
        userJson = json.optString("user");
        if (!TextUtils.isEmpty(userJson))
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        // sendUserId changes only when the follower has a non-empty uid.
        if (user != null && !TextUtils.isEmpty(user.uid))
            sendUserId = user.uid;
        followingJson = json.optString("following");
        if (!TextUtils.isEmpty(followingJson))
            following = JSONUtils.fromJson(AuchorBean.class, followingJson);
    }

    @Override
    public void convert() {
        if (!TextUtils.isEmpty(userJson))
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        if (user != null && !TextUtils.isEmpty(user.uid))
            sendUserId = user.uid;
        if (!TextUtils.isEmpty(followingJson))
            following = JSONUtils.fromJson(AuchorBean.class, followingJson);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<PushFollowingBean> CREATOR = new Parcelable.Creator<PushFollowingBean>() {

        @Override
        public PushFollowingBean createFromParcel(Parcel source) {
            return new PushFollowingBean(source);
        }

        @Override
        public PushFollowingBean[] newArray(int size) {
            return new PushFollowingBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.followingJson);
        dest.writeParcelable(this.following, 0);
        dest.writeString(this.creatime);
    }

    /**
     * Reads base fields, liveid, userJson, user, followingJson, following, then creatime, matching
     * writeToParcel; both must change together.
     */
    protected PushFollowingBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.followingJson = in.readString();
        this.following = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
