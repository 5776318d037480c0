/*
 * Holds a push message about a live or replay room. parse fills it from JSON, convert rebuilds it
 * from its stored JSON text, and it travels between components as a Parcelable. parse keeps the
 * whole message as userJson and also maps that same text to an AuchorBean, so the sender's uid
 * ends up in sendUserId. convert repeats that mapping from userJson alone. writeToParcel and the
 * Parcel constructor must list the fields in the same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDatePlayBean extends BasePushMessage {

    /**
     * Android looks this field up by name when unparcelling, and each createFromParcel call goes
     * to the protected Parcel constructor below.
     */
    public static final Parcelable.Creator<PushDatePlayBean> CREATOR = new Parcelable.Creator<PushDatePlayBean>() {
        @Override
        public PushDatePlayBean createFromParcel(Parcel source) {
            return new PushDatePlayBean(source);
        }

        @Override
        public PushDatePlayBean[] newArray(int size) {
            return new PushDatePlayBean[size];
        }
    };

    public PushDatePlayBean() {
    }

    public String liveid;
    public String creatime;
    public String fromin;//推送来源:live(直播间)/video(点播/回放间)
    public String content_txt;//推送内容
    public boolean is_published;
    public String push_type;//推送类型
    /**
     * Raw text of the whole message JSON, including the uid copied in by parse, kept so convert
     * can rebuild user and fromin later.
     */
    public String userJson;
    public String user_type;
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
        // When a key is missing, optString gives an empty string, so these fields come out empty
        // rather than unset.
        liveid = json.optString("liveid");
        creatime = json.optString("creatime");
        fromin = json.optString("from");
        content_txt = json.optString("content_txt");
        // Gives false when the key is missing or its value is not boolean-like.
        is_published = json.optBoolean("is_published");
        user_type = json.optString("user_type");
        push_type = json.optString("push_type");

        try {
            // Copies userid into uid on the caller's own JSONObject, so the AuchorBean mapping
            // below finds the sender id under uid; the input object is changed by this call, e.g.
            // {"userid":"42"} gains "uid":"42".
            json.put("uid", json.optString("userid"));
            userJson = json.toString();
            if (!TextUtils.isEmpty(userJson)) {
                user = JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            // sendUserId is overwritten only when a non-empty uid came through; otherwise it keeps
            // whatever value it had.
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

    public boolean userTypeIsAuthor() {
        return TextUtils.equals(user_type, "author");
    }

    public boolean userTypeIsCustomer() {
        return TextUtils.equals(user_type, "customer");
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
        dest.writeString(this.content_txt);
        dest.writeString(this.creatime);
        dest.writeString(this.fromin);
        // The flag goes out as one byte, 1 for true and 0 for false, and the constructor turns any
        // nonzero byte back into true.
        dest.writeByte(this.is_published ? (byte) 1 : (byte) 0);
        dest.writeString(this.user_type);
        dest.writeString(this.push_type);
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, liveid, userJson, user,
     * content_txt, creatime, fromin, is_published, user_type, push_type. A mismatch would shift
     * every later field.
     */
    protected PushDatePlayBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.content_txt = in.readString();
        this.creatime = in.readString();
        this.fromin = in.readString();
        this.is_published = in.readByte() != 0;
        this.user_type = in.readString();
        this.push_type = in.readString();
    }
}
