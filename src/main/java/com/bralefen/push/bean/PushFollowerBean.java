/*
 * Holds a push message from a followed user in a live or replay room. parse keeps the whole
 * message as userJson and maps it to an AuchorBean, whose uid becomes sendUserId. convert rebuilds
 * user, fromin and sendUserId from userJson alone. The Parcelable methods copy the base fields
 * first, then this class's fields in one fixed order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFollowerBean extends BasePushMessage {

    public static final Parcelable.Creator<PushFollowerBean> CREATOR = new Parcelable.Creator<PushFollowerBean>() {
        @Override
        public PushFollowerBean createFromParcel(Parcel source) {
            return new PushFollowerBean(source);
        }

        @Override
        public PushFollowerBean[] newArray(int size) {
            return new PushFollowerBean[size];
        }
    };

    public PushFollowerBean() {
    }

    public String liveid;
    public String creatime;
    public String fromin;//推送来源:live(直播间)/video(点播/回放间)
    /**
     * Whole message JSON text, including the uid that parse copies in, so convert can rebuild user
     * and fromin from it.
     */
    public String userJson;
    public AuchorBean user;

    public static int getPushFrom(String fromIn) {
        if (TextUtils.isEmpty(fromIn)) {
            return 0;
        } else if (TextUtils.equals(fromIn, "live")) {
        } else if (TextUtils.equals(fromIn, "video")) {
        }
        return 0;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        liveid = json.optString("liveid");
        creatime = json.optString("creatime");
        fromin = json.optString("from");
        try {
            // Writes uid into the caller's JSONObject from userid, so the mapping below finds the
            // sender id under uid; the input object is modified.
            json.put("uid", json.optString("userid"));
            userJson = json.toString();
            if (!TextUtils.isEmpty(userJson)) {
                user = JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            // Only a non-empty uid replaces sendUserId; otherwise its earlier value stays.
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void convert() {
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
            try {
                final JSONObject userObject = new JSONObject(userJson);
                fromin = userObject.optString("from");
            } catch (Exception e) {
            }
        }
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.creatime);
        dest.writeString(this.fromin);
    }

    /**
     * Reads base fields, then liveid, userJson, user, creatime and fromin, the same sequence
     * writeToParcel writes; any change must be made in both places.
     */
    protected PushFollowerBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
        this.fromin = in.readString();
    }
}
