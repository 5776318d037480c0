package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import org.json.JSONObject;

/**
 * Share card: a title, a sub text, a guide line, a cover picture, the schema opened on click and
 * the "enter" text. content is the JSON string as received and is kept for toJson and the parcel;
 * the card fields sit either at its top level or in its "content" object (or JSON string), with
 * the names the share request posts (title, text, guide, icon, url, mode, minVersion, enter).
 */
public class CardMessageBody extends MessageBody implements Parcelable {
    String content;
    String title;
    String subContent;
    String guide;
    String pic;
    String schema;
    String enter;
    int mode;
    String minVersion;

    public CardMessageBody() {
    }

    public CardMessageBody(String content) {
        setContent(content);
    }

    /**
     * Keeps the JSON and parses the card fields from it; malformed JSON leaves the fields empty.
     */
    public void setContent(String content) {
        this.content = content;
        title = null;
        subContent = null;
        guide = null;
        pic = null;
        schema = null;
        enter = null;
        mode = 0;
        minVersion = null;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(content);
            JSONObject card = root;
            Object inner = root.opt("content");
            if (inner instanceof JSONObject) {
                card = (JSONObject) inner;
            } else if (inner instanceof String && ((String) inner).trim().startsWith("{")) {
                card = new JSONObject((String) inner);
            }
            title = card.optString("title");
            subContent = card.optString("text");
            guide = card.optString("guide");
            pic = card.optString("icon");
            schema = card.optString("url");
            enter = card.optString("enter");
            mode = card.optInt("mode");
            minVersion = card.optString("minVersion");
        } catch (Throwable e) {
        }
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getSubContent() {
        return subContent;
    }

    public String getGuide() {
        return guide;
    }

    public String getPic() {
        return pic;
    }

    public String getSchema() {
        return schema;
    }

    public String getEnter() {
        return enter;
    }

    /** Mode 1 is the big card. */
    public boolean isBigCardMode() {
        return mode == 1;
    }

    /**
     * True when the card asks for a newer client than this one (minVersion above the app's
     * version name); a card without minVersion is valid.
     */
    public boolean isVersionInvalid() {
        if (TextUtils.isEmpty(minVersion)) {
            return false;
        }
        return AppEnvLite.compareVersion(AppEnvLite.getVersionName(), minVersion) < 0;
    }

    public String toJson() {
        return content;
    }

    @Override
    public String toString() {
        return "card:" + title + ", schema:" + schema;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    protected CardMessageBody(Parcel in) {
        setContent(in.readString());
    }

    public static final Creator<CardMessageBody> CREATOR = new Creator<CardMessageBody>() {
        @Override
        public CardMessageBody createFromParcel(Parcel source) {
            return new CardMessageBody(source);
        }

        @Override
        public CardMessageBody[] newArray(int size) {
            return new CardMessageBody[size];
        }
    };
}
