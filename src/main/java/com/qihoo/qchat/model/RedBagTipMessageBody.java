/*
 * Holds a red bag tip message body for an open, send or over action. The outer JSON's "content"
 * string is stored in content. Parsing that string yields act directly, yields sender, ts_id,
 * feedid and dcsn from a nested "content" JSON string, and yields the user's user_id and name from
 * a nested "user" JSON string. Only content is serialized, so every other field is rebuilt from
 * it.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RedBagTipMessageBody extends MessageBody implements Parcelable {

    public static String ACT_OPEN = "open"; 		//开红包ACTION
    public static String ACT_SEND = "send";			//发红包ACTION
    public static String ACT_OVER = "over";			//红包领完ACTION


    String act;
    int sender;
    String tsId;
    int feedId;
    String dcsn;

    String robedUid;
    String robedNickname;
    String content;

    public RedBagTipMessageBody() {
    }

    public RedBagTipMessageBody(String content)
    {
        try {
            JSONObject jo = new JSONObject(content);
            this.content = jo.optString("content");
            parseInnerContent(this.content);
        } catch (Throwable e) {
        }
    }
    /**
     * Unlike RedBagMessageBody, act sits directly in the parsed content, one layer up from the
     * detail fields. The "content" and "user" layers are checked separately, so either may be
     * absent. A malformed user layer throws only after act and the detail fields are already set.
     */
    private void parseInnerContent(String content) throws JSONException
    {
        if (!TextUtils.isEmpty(content)) {
            JSONObject jo = new JSONObject(content);
            String inner = jo.optString("content");
            this.act = jo.optString("act");

            if (!TextUtils.isEmpty(inner)) {
                JSONObject innerJo = new JSONObject(inner);
                sender = innerJo.optInt("sender");
                tsId = innerJo.optString("ts_id");
                feedId = innerJo.optInt("feedid");
                dcsn = innerJo.optString("dcsn");
            }

            inner = jo.optString("user");
            if(!TextUtils.isEmpty(inner)) {
                JSONObject userJo = new JSONObject(inner);
                robedUid = userJo.optString("user_id");
                robedNickname = userJo.optString("name");
            }

        }
    }

    public String getAct() {
        return act;
    }

    public String getDcsn() {
        return dcsn;
    }

    public int getFeedId() {
        return feedId;
    }

    public String getRobedNickname() {
        return robedNickname;
    }

    public String getRobedUid() {
        return robedUid;
    }


    public int getSender() {
        return sender;
    }

    public String getTsId() {
        return tsId;
    }

    /**
     * Changes only the field and leaves content as it was, so the new act is not kept by toJson or
     * parceling.
     */
    public void setAct(String act) {
        this.act = act;
    }

    public void setContent(String content) {
        this.content = content;
        try {
            parseInnerContent(this.content);
        } catch (Throwable e) {
        }
    }


    /**
     * Produces the outer {"content": ...} shape that the String constructor parses.
     */
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("content", content);
            return jo.toString();
        } catch (Throwable e) {
            return null;
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
    }

    /**
     * content is restored without being parsed, so act and the other fields stay unset until
     * setContent is called.
     */
    protected RedBagTipMessageBody(Parcel in) {
        this.content = in.readString();
    }

    public static final Creator<RedBagTipMessageBody> CREATOR = new Creator<RedBagTipMessageBody>() {
        @Override
        public RedBagTipMessageBody createFromParcel(Parcel source) {
            return new RedBagTipMessageBody(source);
        }

        @Override
        public RedBagTipMessageBody[] newArray(int size) {
            return new RedBagTipMessageBody[size];
        }
    };
}
