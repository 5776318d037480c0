/*
 * Recall notice body whose getters each re-parse the inherited message JSON and read one field,
 * falling back to a default when parsing fails. CREATOR rebuilds the body from a single string
 * read from the parcel.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReCallMessageBody extends TextMessageBody implements Parcelable {
    public ReCallMessageBody(String jsonMessageStr) {
        super(jsonMessageStr);
    }

    public static final Parcelable.Creator<ReCallMessageBody> CREATOR = new Parcelable.Creator<ReCallMessageBody>() {
        @Override
        public ReCallMessageBody createFromParcel(Parcel in) {
            return new ReCallMessageBody(in.readString());
        }

        @Override
        public ReCallMessageBody[] newArray(int size) {
            return new ReCallMessageBody[size];
        }
    };

    /**
     * Null when the message is not valid JSON; an empty string when it is valid but has no content
     * key.
     */
    public String getRecallContent() {
        String ret = null;
        try {
            JSONObject object = new JSONObject(message);
            ret = object.optString("content");
        } catch (Throwable e) {

        }
        return ret;
    }

    public String getTxt() {
        String ret = null;
        try {
            JSONObject object = new JSONObject(message);
            ret = object.optString("txt");
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * -1 only when parsing fails; a missing msg_id gives 0, because optLong defaults to 0.
     */
    public long getRecallMsgSvrId() {
        long ret = -1;
        try {
            JSONObject object = new JSONObject(message);
            ret = object.optLong("msg_id");
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * Same pattern: -1 on a parse failure, 0 when recall_type is absent.
     */
    public int getRecallType() {
        int ret = -1;
        try {
            JSONObject object = new JSONObject(message);
            ret = object.optInt("recall_type");
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * Builds one BizUser per object in atusers from userId, nickname and avatarUrl. With no array
     * the list is empty, and an entry that is not an object ends the loop, leaving the users added
     * so far.
     */
    public List<BizUser> getAtUserList() {
        List<BizUser> list = new ArrayList<BizUser>();
        try {
            JSONObject object = new JSONObject(message);

            JSONArray jsonArray = object.optJSONArray("atusers");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject userJSon = jsonArray.optJSONObject(i);
                    BizUser bizUser = new BizUser();
                    bizUser.setUserId(userJSon.optLong("userId"));
                    bizUser.setNickname(userJSon.optString("nickname"));
                    bizUser.setAvatarUrl(userJSon.optString("avatarUrl"));
                    list.add(bizUser);
                }
            }
        } catch (Throwable e) {

        }
        return list;
    }


}
