/*
 * Defines the base for incoming chat messages: shared header fields and the Parcel layout every
 * subclass builds on. Each message kind implements parseExtends to read its own JSON, and report()
 * turns the common fields back into JSON. Subclass Parcel constructors call this constructor
 * first, and their writeToParcel calls super first, so base and subclass data share one stream in
 * a fixed order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChat implements Parcelable,Comparable<BaseChat> {

    public int action;
    public int type;
    public long time;
    public String roomId;
    public int errno;
    public String errmsg;
    public int memberCount;
    public String text;
    public String sync;
    public long version;
    public long _id;
    public long prasetime;
    public long eventtime;
    public boolean addHistory;
    public List<ChatRuleBean> rule;

    public BaseChat() {
    }

    // Maps directed message types to their regular message types
    public void replaceDirectedMessageType() {
        // For example, type 257 becomes 131. Any other value, including 123, 131, 30 or 9, is left
        // as is, so a second call changes nothing.
        switch (type) {
            case 256:
                type = 123;
                break;
            case 257:
                type = 131;
                break;
            case 258:
                type = 30;
                break;
            case 259:
                type = 9;
                break;
            default:
                break;
        }
    }

    /**
     * Each message kind fills its own fields from the message JSON here. The boolean reports
     * whether a usable message came out; for example, ChatBattleMessage returns false when no
     * board was built.
     */
    public abstract boolean parseExtends(int action,JSONObject jsonObject) throws JSONException;

    public void reportExtend() {
    }

    /**
     * Final, so every message kind reports the same shape. A JSONException, such as from text that
     * starts with { and ends with } but is not valid JSON, is printed, and the object keeps only
     * the keys put before the failure.
     */
    public final JSONObject report() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("type", type);
            jsonObject.put("roomId", roomId);
            jsonObject.put("errno", errno);
            jsonObject.put("errMsg", errmsg);
            jsonObject.put("memberCount", memberCount);
            // Null text is left out. Text like {"a":1} is nested as a JSON object, while plain
            // text like hello is stored as a string.
            if (text != null) {
                if (text.startsWith("{") && text.endsWith("}")) {
                    JSONObject json = new JSONObject(text);
                    jsonObject.put("text", json);
                } else {
                    jsonObject.put("text", text);
                }
            }
            jsonObject.put("sync", sync);
            jsonObject.put("version", version);
            jsonObject.put("_id", _id);
            jsonObject.put("prasetime", prasetime);
            jsonObject.put("eventtime", eventtime);
            jsonObject.put("rule", "rule");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Always returns 0, so every pair of messages compares as equal and a stable sort keeps their
     * existing order.
     */
    @Override
    public int compareTo(@NonNull BaseChat baseChat) {
        return 0;
    }

    /**
     * Reads the common fields in exactly the order writeToParcel writes them. Every subclass reads
     * its own data after this, so the two methods must change together.
     */
    protected BaseChat(Parcel in) {
        action = in.readInt();
        type = in.readInt();
        time = in.readLong();
        roomId = in.readString();
        errno = in.readInt();
        errmsg = in.readString();
        memberCount = in.readInt();
        text = in.readString();
        sync = in.readString();
        version = in.readLong();
        _id = in.readLong();
        prasetime = in.readLong();
        eventtime = in.readLong();
        rule = in.createTypedArrayList(ChatRuleBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes rule as a typed list, which the Parcel constructor rebuilds with
     * ChatRuleBean.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
        dest.writeInt(this.type);
        dest.writeLong(this.time);
        dest.writeString(this.roomId);
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.memberCount);
        dest.writeString(this.text);
        dest.writeString(this.sync);
        dest.writeLong(this.version);
        dest.writeLong(this._id);
        dest.writeLong(this.prasetime);
        dest.writeLong(this.eventtime);
        dest.writeTypedList(this.rule);
    }

    /**
     * Holds a mode string and an expire value, parcelled as a string then a long.
     */
    public static class Disturb implements Parcelable {
        public String mode;
        public long expire;

        public Disturb() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest,int flags) {
            dest.writeString(this.mode);
            dest.writeLong(this.expire);
        }

        protected Disturb(Parcel in) {
            this.mode = in.readString();
            this.expire = in.readLong();
        }

        public static final Creator<Disturb> CREATOR = new Creator<Disturb>() {
            @Override
            public Disturb createFromParcel(Parcel source) {
                return new Disturb(source);
            }

            @Override
            public Disturb[] newArray(int size) {
                return new Disturb[size];
            }
        };
    }



}
