/*
 * Holds a video check message whose text is itself a JSON string carrying txt and msg_id; the
 * getters parse it again on each call. originalContent starts out equal to the message and travels
 * through the Parcel as a second string.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoCheckMessageBody extends TextMessageBody implements Parcelable {

    //原始服务器返回最外层json内容 {"txt":"[CHECK_VIDEO]","msg_id":"4238331sdklfjasdlfjas0fdljf"}
    private String originalContent;

    public VideoCheckMessageBody(String message) {
        super(message);
        this.originalContent = message;
    }

    public static final Parcelable.Creator<VideoCheckMessageBody> CREATOR = new Parcelable.Creator<VideoCheckMessageBody>() {
        @Override
        public VideoCheckMessageBody createFromParcel(Parcel in) {
            // The constructor first sets originalContent to the message, and the second string
            // then replaces it, matching the order used by writeToParcel.
            VideoCheckMessageBody body = new VideoCheckMessageBody(in.readString());
            body.originalContent = in.readString();
            return body;
        }

        @Override
        public VideoCheckMessageBody[] newArray(int size) {
            return new VideoCheckMessageBody[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(originalContent);
    }

    /**
     * Returns -1 only when message is not valid JSON; a missing or non-numeric msg_id yields 0
     * from optLong.
     */
    public long getMsgSvrId() {
        long msgSvrId = -1;
        try {
            msgSvrId = new JSONObject(message).optLong("msg_id");
        } catch (Throwable e) {
        }
        return msgSvrId;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    /**
     * Returns null when message is not valid JSON, and an empty string when the txt key is
     * missing.
     */
    public String getTxt() {
        String txt = null;
        try {
            txt = new JSONObject(message).optString("txt");
        } catch (Throwable e) {
        }
        return txt;
    }

}
