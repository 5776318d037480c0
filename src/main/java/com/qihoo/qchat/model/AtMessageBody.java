/*
 * Text message body that also records which users a message mentions, as one comma-separated
 * string in atUserIds. Mention checks split that string and compare whole entries. The literal
 * "all" marks an announcement to everyone, and an entry of "0" in the list also counts as
 * mentioning everyone. isAtMe combines both cases with the current user id from QChatAgent. The id
 * string is parcelled after the TextMessageBody fields, so the write and the read must keep that
 * order.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.utils.CommonUtils;

import java.util.List;

public class AtMessageBody extends TextMessageBody implements Parcelable {

    /**
     * Comma-separated user ids, or "all"; null or empty means nobody is mentioned.
     */
    String atUserIds;
    final String AT_ALL = "all";

    public AtMessageBody(String message) {
        super(message);
    }

    public AtMessageBody(String message, int emojSize) {
        super(message, emojSize);
        this.message = message;
    }

    private boolean isAtALLMsg() {
        if(containsAtUserId("0")){
            return true;
        }
        return false;
    }

    public boolean containsAtUserId(String userId) {
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        if(TextUtils.isEmpty(atUserIds)){
            return false;
        }
        // Whole-entry match: for "12,345", userId "34" gives false and "345" gives true; spaces
        // around commas are not trimmed.
        String[] atUserIdList = atUserIds.split(",");
        if(atUserIdList==null){
            return false;
        }
        for(String atUserId: atUserIdList){
            if(userId.equals(atUserId)){
                return true;
            }
        }
        return false;
    }

    public String getAtUserIds() {
        return atUserIds;
    }

    /**
     * True for the "all" announcement or for a list holding "0", such as "5,0,9".
     */
    public boolean isAtAll() {
        return isAtAllAnnouncement() || isAtALLMsg();
    }

    public boolean isAtAllAnnouncement() {
        return AT_ALL.equals(atUserIds);
    }

    public boolean isAtMe() {
        if (isAtAll()) {
            return true;
        }
        String myUserId = QChatAgent.getInstance().getUserId();
        return containsAtUserId(myUserId);
    }

    public void setAtAll() {
        atUserIds = AT_ALL;
    }

    /**
     * Replaces any earlier ids with this single id; zero or negative ids leave the field
     * unchanged.
     */
    public void setAtUserId(long userId) {
        if (userId <= 0) {
            return;
        }
        atUserIds = String.valueOf(userId);
    }

    /**
     * A null or empty list keeps the old value rather than clearing it; otherwise the entries are
     * joined with ','.
     */
    public void setAtUserIds(List<?> userIdList) {
        if (userIdList == null || userIdList.isEmpty()) {
            return;
        }
        atUserIds = CommonUtils.join(userIdList, ',');
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.atUserIds);
    }

    protected AtMessageBody(Parcel in) {
        super(in);
        this.atUserIds = in.readString();
    }

    public static final Creator<AtMessageBody> CREATOR = new Creator<AtMessageBody>() {
        @Override
        public AtMessageBody createFromParcel(Parcel source) {
            return new AtMessageBody(source);
        }

        @Override
        public AtMessageBody[] newArray(int size) {
            return new AtMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores the raw string directly, without the checks the other setters apply.
     */
    public void setAtUserIds(String atUserIds) {
        this.atUserIds = atUserIds;
    }

}
