/*
 * Holds one active-dialog push and carries it between components. parse lets the base class read
 * the JSON first, then fills this class's fields from their keys and keeps the whole object.
 * writeToParcel and the Parcel constructor move the same fields in the same order, with the JSON
 * sent as text and parsed back. CREATOR ties the Parcel constructor to Android's Parcelable
 * reading.
 */
package com.bralefen.base.disturb;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * An "active dialog" push (types 156, 178, 183): a web page to show as a dialog. mode says what to
 * do while the user must not be disturbed ("runnow", "append" to queue it, "discard");
 * endtime (seconds) is when it expires.
 */
public class PushActiveDialogBean extends BasePushMessage {
    public String scheme;
    public String mode;
    /**
     * Read with optLong, so it is 0 when the key is missing or not a number; endtime behaves the
     * same way.
     */
    public long creatime;
    public long endtime;
    public String liveid;
    public String client_version;
    public String mAuthorId;
    public String mRelateId;
    /** A route to open instead of the scheme, and its parameters. */
    public String method;
    public HashMap<String, Object> postcard;
    /** The push as it arrived. */
    public JSONObject mPushJson;

    public PushActiveDialogBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // On null JSON the base class still sees the null, but this class's fields keep their
        // current values, which are the defaults on a fresh bean.
        if (json == null) {
            return;
        }
        mPushJson = json;
        // optString returns "" for a missing key, so after parse these strings are never null;
        // after unparceling they can be, since writeString accepts null.
        scheme = json.optString("scheme");
        mode = json.optString("mode");
        creatime = json.optLong("creatime");
        endtime = json.optLong("endtime");
        liveid = json.optString("liveid");
        client_version = json.optString("client_version");
        mAuthorId = json.optString("authorid");
        mRelateId = json.optString("relateid");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class goes first, then each field in a fixed order that the Parcel constructor
        // reads back identically; adding a field in only one of the two shifts every later read.
        super.writeToParcel(dest, flags);
        dest.writeString(scheme);
        dest.writeString(mode);
        dest.writeLong(creatime);
        dest.writeLong(endtime);
        dest.writeString(liveid);
        dest.writeString(client_version);
        dest.writeString(mAuthorId);
        dest.writeString(mRelateId);
        dest.writeString(method);
        // JSONObject cannot be written to a Parcel directly, so it travels as its text, or as a
        // null string when there is none.
        dest.writeString(mPushJson == null ? null : mPushJson.toString());
    }

    protected PushActiveDialogBean(Parcel in) {
        super(in);
        scheme = in.readString();
        mode = in.readString();
        creatime = in.readLong();
        endtime = in.readLong();
        liveid = in.readString();
        client_version = in.readString();
        mAuthorId = in.readString();
        mRelateId = in.readString();
        method = in.readString();
        // A null string restores a null object, and text that no longer parses also gives null
        // instead of throwing out of unparceling.
        String json = in.readString();
        try {
            mPushJson = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            mPushJson = null;
        }
    }

    public static final Creator<PushActiveDialogBean> CREATOR = new Creator<PushActiveDialogBean>() {
        @Override
        public PushActiveDialogBean createFromParcel(Parcel source) {
            return new PushActiveDialogBean(source);
        }

        @Override
        public PushActiveDialogBean[] newArray(int size) {
            return new PushActiveDialogBean[size];
        }
    };
}
