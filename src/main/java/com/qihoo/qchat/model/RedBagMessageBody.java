/*
 * Holds a red bag message body whose details come as JSON nested three layers deep. The outer
 * object's "content" string is stored as is in content. That string's own "content" field is a
 * further JSON string that holds the comment, sender, ts_id, feedid, dcsn and local_status. toJson
 * and writeToParcel carry only content, and the typed fields are rebuilt from it by
 * parseInnerContent.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RedBagMessageBody extends MessageBody implements Parcelable {


    /**
     * Values for localStatus; a missing local_status key reads as 0 through optInt, which is
     * LOCAL_STATUS_IDLE.
     */
    public static final int LOCAL_STATUS_IDLE = 0;
    public static final int LOCAL_STATUS_OUT = 1;
    public static final int LOCAL_STATUS_EXPIRED = 2;
    public static final int LOCAL_STATUS_GOT = 3;

    /**
     * JSON object whose "content" field holds the red bag details as a nested JSON string.
     */
    String content;
    int sender;
    String comment;
    String tsId;
    String dcsn;
    int feedId;
    int localStatus;

    public RedBagMessageBody() {
    }

    public RedBagMessageBody(String content) {
        try {
            JSONObject jo = new JSONObject(content);
            this.content = jo.optString("content");
            // content is assigned before this inner parse, so it is kept even when a deeper layer
            // is malformed; the swallowed failure leaves the detail fields at their defaults.
            parseInnerContent(this.content);
        } catch (Throwable e) {
        }

    }

    /**
     * Parses the stored string for its "content" string, then parses that again for the detail
     * fields. An empty string at either layer leaves every field untouched, and missing keys read
     * as 0 or an empty string.
     */
    private void parseInnerContent(String content) throws JSONException {
        if (!TextUtils.isEmpty(content)) {
            content = new JSONObject(content).optString("content");
            if (!TextUtils.isEmpty(content)) {
                JSONObject jo = new JSONObject(content);
                comment = jo.optString("comment");
                sender = jo.optInt("sender");
                tsId = jo.optString("ts_id");
                feedId = jo.optInt("feedid");
                dcsn = jo.optString("dcsn");
                localStatus = jo.optInt("local_status");
            }
        }
    }

    public String getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getDcsn() {
        return dcsn;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public int getSender() {
        return sender;
    }

    public String getTsId() {
        return tsId;
    }

    public void setContent(String content) {
        this.content = content;
        try {
            parseInnerContent(this.content);
        } catch (Throwable e) {
        }
    }

    /**
     * Writes the new status into the innermost JSON and re-serializes both layers into content, so
     * toJson, parceling and a later parse all see it; if content cannot be parsed, only the field
     * changes.
     */
    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
        if (!TextUtils.isEmpty(this.content)) {
            try {
                JSONObject jo = new JSONObject(this.content);
                String inner = jo.optString("content");
                if (!TextUtils.isEmpty(inner)) {
                    JSONObject innerJsonObject = new JSONObject(inner);
                    innerJsonObject.put("local_status", this.localStatus);
                    jo.put("content", innerJsonObject.toString());
                }
                // This also runs when the inner string is empty, re-serializing content without
                // adding a status.
                this.content = jo.toString();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Wraps content under a "content" key, which is the outer shape the String constructor parses,
     * so the result reads back into the same body.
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
    public String toString() {
        return "txt:\"" + comment + "\"";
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
     * Only content is restored and it is not parsed here, so comment, sender and the other detail
     * fields stay at their defaults until setContent runs.
     */
    protected RedBagMessageBody(Parcel in) {
        this.content = in.readString();
    }

    public static final Creator<RedBagMessageBody> CREATOR = new Creator<RedBagMessageBody>() {
        @Override
        public RedBagMessageBody createFromParcel(Parcel source) {
            return new RedBagMessageBody(source);
        }

        @Override
        public RedBagMessageBody[] newArray(int size) {
            return new RedBagMessageBody[size];
        }
    };
}
