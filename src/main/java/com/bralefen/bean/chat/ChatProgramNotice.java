/*
 * Reads a program-order notice from a chat message's extension JSON into nine fields and parcels
 * them after the BaseChat fields. parseExtends skips a null object, only logs exceptions, and
 * returns true either way. The Parcel constructor and readFromParcel both read the nine fields in
 * the order writeToParcel writes them. readFromParcel does not read BaseChat's fields, so it only
 * fits a Parcel already positioned past them.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class ChatProgramNotice extends BaseChat {

    public int msgType;
    public String nickname;
    public int programOrderId;
    public int programId;
    public String programName;
    public String programRemarks;
    public int amount;
    public String year;
    public String noticeText;

    public ChatProgramNotice() {
    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // Absent keys yield 0 from optInt and an empty string from optString, so a sparse
                // message still parses and leaves those defaults in place.
                msgType = jsonObject.optInt("msgType");
                nickname = jsonObject.optString("nickname");
                programOrderId = jsonObject.optInt("programOrderId");
                programId = jsonObject.optInt("programId");
                programName = jsonObject.optString("programName");
                programRemarks = jsonObject.optString("programRemarks");
                amount = jsonObject.optInt("amount");
                year = jsonObject.optString("year");
                noticeText = jsonObject.optString("noticeText");
            }
        } catch (Exception e) {
            LivingLog.logDebug("ChatProgramNotice", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Unlike the Parcel constructor, this does not call super, so the source must already be
     * positioned after the BaseChat data.
     */
    public void readFromParcel(Parcel source) {
        this.msgType = source.readInt();
        this.nickname = source.readString();
        this.programOrderId = source.readInt();
        this.programId = source.readInt();
        this.programName = source.readString();
        this.programRemarks = source.readString();
        this.amount = source.readInt();
        this.year = source.readString();
        this.noticeText = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract for both readers in this class.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.msgType);
        dest.writeString(this.nickname);
        dest.writeInt(this.programOrderId);
        dest.writeInt(this.programId);
        dest.writeString(this.programName);
        dest.writeString(this.programRemarks);
        dest.writeInt(this.amount);
        dest.writeString(this.year);
        dest.writeString(this.noticeText);
    }

    /**
     * super(in) must run first because writeToParcel writes the BaseChat fields before these nine.
     */
    protected ChatProgramNotice(Parcel in) {
        super(in);
        this.msgType = in.readInt();
        this.nickname = in.readString();
        this.programOrderId = in.readInt();
        this.programId = in.readInt();
        this.programName = in.readString();
        this.programRemarks = in.readString();
        this.amount = in.readInt();
        this.year = in.readString();
        this.noticeText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatProgramNotice> CREATOR = new Creator<ChatProgramNotice>() {

        @Override
        public ChatProgramNotice createFromParcel(Parcel source) {
            return new ChatProgramNotice(source);
        }

        @Override
        public ChatProgramNotice[] newArray(int size) {
            return new ChatProgramNotice[size];
        }
    };
}
