/*
 * Holds a message body of a type that is not otherwise recognized, keeping its raw content and the
 * local path of a binary serialized copy. toJson and the single-string constructor form a round
 * trip over the keys "content" and "bin_path". The Parcel form writes the same two strings in a
 * fixed order.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UnknownMessageBody extends MessageBody {

    String content;
    String contentBinFilePath;//内容Bin序列化文件本地路径

    public UnknownMessageBody(String content, String contentBinFilePath) {
        this.content = content;
        this.contentBinFilePath = contentBinFilePath;
    }

    /**
     * On malformed JSON both fields stay null; a key that is missing reads as an empty string
     * through optString rather than null.
     */
    public UnknownMessageBody(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);

            this.content = jo.optString("content");
            this.contentBinFilePath = jo.optString("bin_path");
        } catch (Throwable e) {

        }
    }

    /**
     * org.json's put removes the key when the value is null, so a null field comes back as an
     * empty string after a round trip.
     */
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("bin_path", this.contentBinFilePath);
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
        dest.writeString(this.contentBinFilePath);
    }

    /**
     * Reads in the same order that writeToParcel writes: content first, then the path.
     */
    public UnknownMessageBody(Parcel in) {
        this.content = in.readString();
        this.contentBinFilePath = in.readString();
    }

    public static final Parcelable.Creator<UnknownMessageBody> CREATOR = new Parcelable.Creator<UnknownMessageBody>() {
        @Override
        public UnknownMessageBody createFromParcel(Parcel source) {
            return new UnknownMessageBody(source);
        }

        @Override
        public UnknownMessageBody[] newArray(int size) {
            return new UnknownMessageBody[size];
        }
    };
}
