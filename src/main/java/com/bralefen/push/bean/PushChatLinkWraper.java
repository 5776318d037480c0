/*
 * Wraps a chat-link push. parse runs the base parse, then lets a fresh ChatLink read the JSON and
 * keeps it only when that parse reports success. isQuickPk reads the pk flag of the kept link, and
 * the parcel methods add the link after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.chat.ChatLink;

import org.json.JSONObject;

public final class PushChatLinkWraper extends BasePushMessage {
    public ChatLink mChatLink;

    public PushChatLinkWraper() {
    }

    public boolean isQuickPk() {
        if (mChatLink != null) {
            return mChatLink.pk;
        }
        // With no link, the push is not treated as a quick PK.
        return false;
    }

    @Override
    public void parse(JSONObject content) {
        super.parse(content);
        ChatLink chatLink = new ChatLink();
        // When parsing fails, mChatLink keeps its previous value, which is null for a new
        // instance.
        if (chatLink.parseExtends(103, content)) {
            mChatLink = chatLink;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mChatLink, flags);
    }

    protected PushChatLinkWraper(Parcel in) {
        super(in);
        this.mChatLink = in.readParcelable(ChatLink.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushChatLinkWraper> CREATOR = new Parcelable.Creator<PushChatLinkWraper>() {
        @Override
        public PushChatLinkWraper createFromParcel(Parcel source) {
            return new PushChatLinkWraper(source);
        }

        @Override
        public PushChatLinkWraper[] newArray(int size) {
            return new PushChatLinkWraper[size];
        }
    };
}
