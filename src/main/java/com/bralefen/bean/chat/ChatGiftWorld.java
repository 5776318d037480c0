/*
 * Extends the gift message with world-broadcast data. parse runs ChatGift's parse, then reads the
 * feed and ts ids plus the world message text and duration, and keeps the whole JSON, tagged with
 * the room id, as a string. The Parcel constructor and writeToParcel append this class's fields
 * after ChatGift's in matching order, and copyWorld relies on that to clone an instance.
 * parseListChatGiftWorld splits a public-room broadcast into one copy per receiver.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.QuanmaiReceiver;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGiftWorld extends ChatGift {
    public static final Parcelable.Creator<ChatGiftWorld> CREATOR = new Parcelable.Creator<ChatGiftWorld>() {
        @Override
        public ChatGiftWorld createFromParcel(Parcel in) {
            return new ChatGiftWorld(in);
        }

        @Override
        public ChatGiftWorld[] newArray(int size) {
            return new ChatGiftWorld[size];
        }
    };
    /**
     * These three hide ChatGift's fields of the same names; they are parceled after the superclass
     * data, apart from ChatGift's values.
     */
    public String title;
    public String scheme;
    public String creatime;
    public String worldMessage;
    public float worldDuration;
    public String ts_id;
    public String feedid;
    public String mExtends;

    /**
     * Reads ChatGift's fields first, then these eight in writeToParcel's order.
     */
    protected ChatGiftWorld(Parcel in) {
        super(in);
        title = in.readString();
        scheme = in.readString();
        creatime = in.readString();
        worldMessage = in.readString();
        worldDuration = in.readFloat();
        ts_id = in.readString();
        feedid = in.readString();
        mExtends = in.readString();
    }

    public ChatGiftWorld() {

    }

    /**
     * Same Parcel round-trip clone as ChatGift.copy, typed to ChatGiftWorld.
     */
    public static ChatGiftWorld copyWorld(ChatGiftWorld source) {
        Parcel tParcel = null;
        try {
            tParcel = Parcel.obtain();
            tParcel.writeParcelable(source, 0);
            tParcel.setDataPosition(0);
            return tParcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            tParcel.recycle();
        }
    }

    /**
     * Matches ChatGift's expansion, including the null and empty-list results and the repeatId
     * rewrite, except that every copy has isFirstProomQuanmaiQiftMessage false and the head's span
     * wrapper is not assigned.
     */
    public static ArrayList<ChatGiftWorld> parseListChatGiftWorld(ChatGiftWorld headChatGift) {
        if(headChatGift == null){
            return null;
        }
        if (isPublic_room_type(headChatGift.public_room_type)) {
            ArrayList<ChatGiftWorld> tGifts = new ArrayList<>();
            if (headChatGift.receiver_ids != null) {
                for (int i = 0; i < headChatGift.receiver_ids.size(); i++) {
                    ChatGiftWorld gift = copyWorld(headChatGift);
                    QuanmaiReceiver tQuanmaiReceiver = headChatGift.receiver_ids.get(i);
                    gift.mReceiver = tQuanmaiReceiver.auchorBean;
                    gift.receiver_income_p_seven_days = tQuanmaiReceiver.receiver_income_p_seven_days;
                    gift.receiver_income_p = tQuanmaiReceiver.receiver_income_p;
                    gift.receiverBalance = tQuanmaiReceiver.receiver_balance;
                    gift.mGiftBean.relativeInfo.repeatId = gift.mGiftBean.relativeInfo.repeatId + gift.mGiftBean.relativeInfo.repeatId + gift.mReceiver.uid;
                    gift.isFirstProomQuanmaiQiftMessage = false;
                    gift.link_room_id = headChatGift.link_room_id;
                    gift.receiver_ids = null;
                    tGifts.add(gift);
                }
            }
            return tGifts;
        }
        return null;
    }

    /**
     * Ignores the result of super.parse and checks sender, receiver and gift again, returning true
     * only when all three are set.
     */
    @Override
    protected boolean parse(JSONObject obj) {
        super.parse(obj);
        try {
            feedid = obj.optString("feedid");
            ts_id = obj.optString("ts_id");
            JSONObject entityObject = obj.optJSONObject("world_message");
            if (entityObject != null) {
                worldMessage = entityObject.optString("text");
                // duration is read as an int and widened to float, so a fractional JSON value is
                // truncated, e.g. 2.5 becomes 2.0.
                worldDuration = entityObject.optInt("duration");
            }
            // Writes liveid into the caller's JSON object itself before serializing, so mExtends
            // holds the full message plus the room id.
            obj.put("liveid", roomId);
            mExtends = obj.toString();
            if (mAuthorBean != null && mReceiver != null && mGiftBean != null)
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Superclass data first, then these fields in the constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(scheme);
        dest.writeString(creatime);
        dest.writeString(worldMessage);
        dest.writeFloat(worldDuration);
        dest.writeString(ts_id);
        dest.writeString(feedid);
        dest.writeString(mExtends);
    }

    /**
     * Unlike ChatGift's log, this always returns a line, with feed id and ts_id added.
     */
    public String getChatGiftWorldMessageLog() {
        String giftName = "";
        String giftId = "";
        if (mGiftBean != null) {
            giftName = mGiftBean.giftname;
            giftId = mGiftBean.giftid;
        }

        String senderUid = "";
        if (mAuthorBean != null) {
            senderUid = mAuthorBean.getUid();
        }

        String receiverUid = "";
        if (mReceiver != null) {
            receiverUid = mReceiver.getUid();
        }

        return "type:" + type
                + "   roomId:" + roomId
                + "   giftId:" + giftId
                + "   giftName:" + giftName
                + "   senderUid:" + senderUid
                + "   receiverUid:" + receiverUid
                + "   feedId:" + feedid
                + "   ts_id:" + ts_id;
    }

}
