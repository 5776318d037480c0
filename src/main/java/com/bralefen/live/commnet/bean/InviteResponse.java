/*
 * Bean that parses an invite reply from the JSON string in BaseBean's data field and can be
 * parcelled. readData takes invitedid and a nested authorinfo object, builds an AuthorInfo from
 * it, and reports success as a boolean. The parcel methods then carry invitedid and that
 * AuthorInfo after BaseBean's own state.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteResponse extends BaseBean {


    public InviteResponse() {
        super();
    }

    public String invitedid;
    public AuthorInfo authorInfo;

    /**
     * Returns false without changing any field when data is null or empty. It also returns false,
     * after logging, when the JSON cannot be parsed.
     */
    public boolean readData() {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(data);
            // optString gives an empty string when invitedid is absent, so only a missing or
            // non-object authorinfo makes the parse fail.
            invitedid = obj.optString("invitedid");
            // authorInfo is replaced before the nested object is read. A failure after this point
            // therefore leaves invitedid set and authorInfo as a new, empty AuthorInfo.
            authorInfo = new AuthorInfo();
            // If authorinfo is missing, getJSONObject throws JSONException, which the catch below
            // handles.
            authorInfo.uid = obj.getJSONObject("authorinfo").optString("uid");
            authorInfo.nickname = obj.getJSONObject("authorinfo").optString("nickname");
            authorInfo.avatar = obj.getJSONObject("authorinfo").optString("avatar");
            this.authorInfo = authorInfo;
            return true;
        } catch (JSONException e) {
            Log.e("InviteResponse", e.getLocalizedMessage(), e);
            return false;
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitedid);
        // The nested AuthorInfo is parcelled together with its class, and it is read back using
        // AuthorInfo's class loader.
        dest.writeParcelable(this.authorInfo, flags);
    }

    protected InviteResponse(Parcel in) {
        super(in);
        this.invitedid = in.readString();
        this.authorInfo = in.readParcelable(AuthorInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<InviteResponse> CREATOR = new Parcelable.Creator<InviteResponse>() {
        @Override
        public InviteResponse createFromParcel(Parcel source) {
            return new InviteResponse(source);
        }

        @Override
        public InviteResponse[] newArray(int size) {
            return new InviteResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
