/*
 * Models a gift chat message. parse fills it from a server JSON object, and the Parcel constructor
 * and writeToParcel carry it across processes, reading and writing fields in the same fixed order
 * after the superclass's data. copy clones an instance by a Parcel round trip. parseListChatGift
 * uses copy to split a public-room gift addressed to several receivers into one message per
 * receiver. parse also builds the span wrappers that show the sender and gift icon, and turns
 * server times of virtual-fight plugins into local elapsed-realtime deadlines.
 */
package com.bralefen.bean.chat;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.QuanmaiReceiver;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ChatGift extends BaseChatText implements IJoinQuit {
    /**
     * Builds instances through the protected Parcel constructor; the Android Parcelable mechanism
     * looks it up by class when reading a parcel.
     */
    public static final Parcelable.Creator<ChatGift> CREATOR = new Parcelable.Creator<ChatGift>() {
        @Override
        public ChatGift createFromParcel(Parcel in) {
            return new ChatGift(in);
        }

        @Override
        public ChatGift[] newArray(int size) {
            return new ChatGift[size];
        }
    };
    public static final int FULL_SCREEN_ANIM = 0;
    public static final int FULL_SCREEN_REDPACKAGE = 1;
    /**
     * Value of the JSON type key that marks a gift sent to several receivers at once;
     * isPublic_room_type compares against it.
     */
    public static String PUBLIC_ROOM = "public_room";
    /**
     * Starts as FULL_SCREEN_ANIM (0); the other defined value is FULL_SCREEN_REDPACKAGE (1).
     */
    public int fullScreenType = 0;
    public String fullScreenAnimUrl = null;
    public String title;
    public String scheme;
    public String public_room_type;
    /**
     * Length of the JSON receiver_ids array, taken before its entries are parsed, so it can exceed
     * receiver_ids.size() when some entries are skipped.
     */
    public int mReceiverSize = 0;
    public String creatime;
    /**
     * -1 when the JSON has no limit_amount; parse uses the same default.
     */
    public long limit_amount = -1;
    public long receiverBalance;
    public long receiver_income_p;
    public long receiver_income_p_seven_days;
    public long buff_total_endtime;
    public AuchorBean mReceiver;
    /**
     * Per-receiver data for public-room gifts; set to an empty list whenever the JSON has a type
     * key, and set to null on each per-receiver copy.
     */
    public ArrayList<QuanmaiReceiver> receiver_ids;
    public GiftBean mGiftBean;
    public String receiverid;
    public String senderid;
    /**
     * True only on the first message that parseListChatGift produces from one public-room gift.
     */
    public boolean isFirstProomQuanmaiQiftMessage;
    public int largev;
    public boolean isInvade = false;
    public boolean isLocalInvade = false;
    /**
     * Not written to the parcel, so copies made by copy lose it and parseListChatGift sets it
     * again by hand.
     */
    public String link_room_id;
    public LinkPkGetPkInfoBean mPkInfo;

    public ChatGift() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * place but not the other shifts every later read. isInvade, isLocalInvade and link_room_id
     * are not carried.
     */
    protected ChatGift(Parcel in) {
        super(in);
        fullScreenType = in.readInt();
        fullScreenAnimUrl = in.readString();
        title = in.readString();
        scheme = in.readString();
        public_room_type = in.readString();
        mReceiverSize = in.readInt();
        creatime = in.readString();
        limit_amount = in.readLong();
        receiverBalance = in.readLong();
        receiver_income_p = in.readLong();
        receiver_income_p_seven_days = in.readLong();
        buff_total_endtime = in.readLong();
        mReceiver = in.readParcelable(AuchorBean.class.getClassLoader());
        receiver_ids = in.createTypedArrayList(QuanmaiReceiver.CREATOR);
        mGiftBean = in.readParcelable(GiftBean.class.getClassLoader());
        mPkInfo = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
        receiverid = in.readString();
        senderid = in.readString();
        isFirstProomQuanmaiQiftMessage = in.readByte() != 0;
        largev = in.readInt();
    }

    /**
     * Deep-copies by writing source into a fresh Parcel, rewinding to position 0 and reading it
     * back. writeParcelable records the runtime class, so a subclass instance comes back as that
     * subclass. The parcel is recycled in finally.
     */
    public static ChatGift copy(ChatGift source) {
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
     * Returns the new instance even when parse reports failure, so callers may get an object
     * without sender, receiver or gift.
     */
    public static ChatGift createChatGift(JSONObject obj) {
        ChatGift mChatGift = new ChatGift();
        mChatGift.parse(obj);
        return mChatGift;
    }

    public static String getGiftUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * True only for the exact string public_room; null and empty give false.
     */
    public static boolean isPublic_room_type(String public_room_type) {
        return !TextUtils.isEmpty(public_room_type) && PUBLIC_ROOM.equals(public_room_type);
    }

    /**
     * Expands a public-room gift into one copy per receiver_ids entry, each holding that
     * receiver's bean, balance and income figures. Returns null for a null or non-public-room
     * head, and an empty list when a public-room head has no receiver list.
     */
    public static ArrayList<ChatGift> parseListChatGift(ChatGift headChatGift) {
        if(headChatGift == null){
            return null;
        }
        if (isPublic_room_type(headChatGift.public_room_type)) {
            ArrayList<ChatGift> tGifts = new ArrayList<>();
            if (headChatGift.receiver_ids != null) {
                for (int i = 0; i < headChatGift.receiver_ids.size(); i++) {
                    // A fresh copy per receiver, so the changes below touch neither the head nor
                    // sibling copies.
                    ChatGift gift = copy(headChatGift);
                    QuanmaiReceiver tQuanmaiReceiver = headChatGift.receiver_ids.get(i);
                    gift.mReceiver = tQuanmaiReceiver.auchorBean;
                    gift.receiver_income_p_seven_days = tQuanmaiReceiver.receiver_income_p_seven_days;
                    gift.receiver_income_p = tQuanmaiReceiver.receiver_income_p;
                    gift.receiverBalance = tQuanmaiReceiver.receiver_balance;
                    // Makes repeatId distinct per receiver by doubling it and appending the
                    // receiver uid, e.g. repeatId "r1" and uid "u9" give "r1r1u9".
                    gift.mGiftBean.relativeInfo.repeatId = gift.mGiftBean.relativeInfo.repeatId + gift.mGiftBean.relativeInfo.repeatId + gift.mReceiver.uid;
                    if(i == 0){
                        gift.isFirstProomQuanmaiQiftMessage = true;
                    }else{
                        gift.isFirstProomQuanmaiQiftMessage = false;
                    }
                    // Assigned from the head, so every copy shares that one span wrapper object.
                    gift.mBaseSpannableImp = headChatGift.mBaseSpannableImp;
                    // Cleared so each copy is a single-receiver message; expanding a copy again
                    // yields an empty list.
                    gift.receiver_ids = null;
                    gift.link_room_id = headChatGift.link_room_id;
                    tGifts.add(gift);
                }
            }
            return tGifts;
        }
        return null;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public AuchorBean getAuchorBean() {
        return mAuthorBean;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Returns true only when sender, receiver and gift info were all parsed. A JSONException while
     * reading receiver_ids leaves earlier fields set and returns false. Missing scalar keys become
     * empty strings or 0, except limit_amount, which becomes -1.
     */
    @Override
    protected boolean parse(JSONObject obj) {
        try {
            title = obj.optString("title");
            scheme = obj.optString("scheme");
            creatime = obj.optString("creatime");
            receiverBalance = obj.optLong("receiver_balance");
            receiver_income_p = obj.optLong("receiver_income_p");
            receiver_income_p_seven_days = obj.optLong("receiver_income_p_seven_days");
            limit_amount = obj.optLong("limit_amount", -1);
            largev = obj.optInt("largev", 0);
            buff_total_endtime = obj.optLong("buff_total_endtime", 0);
            JSONObject mJsonObject = obj.optJSONObject("sender");
            if (mJsonObject != null) {
                mAuthorBean = ChatJsonUtils.parseAuthorBean(mJsonObject);
            }
            mJsonObject = obj.optJSONObject("receiver");
            if (mJsonObject != null) {
                mReceiver = ChatJsonUtils.parseAuthorBean(mJsonObject);
            }
            // Overwritten only when the key is present, so an earlier value survives JSON without
            // it.
            if (obj.has("link_room_id")) {
                link_room_id = obj.optString("link_room_id");
            }
            // Any type key resets receiver_ids to an empty list; entries are added only for
            // public_room.
            if (obj.has("type")) {
                receiver_ids = new ArrayList<>();
                public_room_type = obj.optString("type");
                if (!TextUtils.isEmpty(public_room_type) && public_room_type.equals(PUBLIC_ROOM)) {
                    JSONArray list = obj.optJSONArray("receiver_ids");
                    if (list != null) {
                        mReceiverSize = list.length();
                        for (int i = 0; i < list.length(); i++) {
                            // list.get can throw JSONException, which is caught below; entries
                            // whose parse returns null are skipped.
                            JSONObject mPublicRoomJsonObject = (JSONObject) list.get(i);
                            if (mPublicRoomJsonObject != null) {
                                QuanmaiReceiver quanmaiChatBean = ChatJsonUtils.parseQuanmaiReceiver(mPublicRoomJsonObject);
                                if (quanmaiChatBean != null) {
                                    receiver_ids.add(quanmaiChatBean);
                                }
                            }
                        }
                    }
                }
            }
            JSONObject mGiftBeanObject = obj.optJSONObject("giftinfo");
            if (mGiftBeanObject != null) {
                mGiftBean = ChatJsonUtils.parseGiftBean(mGiftBeanObject);
            }
            // Appends a gift-icon span bean to the gift wrapper, which is created on first use;
            // parsing the same instance twice appends a second bean.
            if (mGiftBeanObject != null && mGiftBean != null) {
                if (mBaseSpannableImpGift == null) {
                    mBaseSpannableImpGift = SpanArrayWrapperBuilder.createGiftWrapper();
                }
                SpanBean tSpanBean = new SpanBean();
                tSpanBean.setData(69, mGiftBean.icon);
                mBaseSpannableImpGift.addSpanBean(tSpanBean);
                if (mGiftBean.relativeInfo != null && mGiftBean.relativeInfo.virtualFight != null) {
                    if (mGiftBean.relativeInfo.virtualFight.plugin != null) {
                        // Turns the plugin's server end time into a local deadline: the gap from
                        // the message time is taken as seconds and added to elapsedRealtime in ms,
                        // e.g. endTime 1000 and time 940 give 60000 ms from now. elapsedRealtime
                        // is not moved by wall-clock changes.
                        mGiftBean.relativeInfo.virtualFight.plugin.time = time;
                        mGiftBean.relativeInfo.virtualFight.plugin.guardEndTime = (mGiftBean.relativeInfo.virtualFight.plugin.endTime - mGiftBean.relativeInfo.virtualFight.plugin.time) * 1000L + SystemClock.elapsedRealtime();
                        if (mAuthorBean != null) {
                            mGiftBean.relativeInfo.virtualFight.plugin.senderUid = mAuthorBean.getUid();
                        }
                        if(mGiftBean.relativeInfo.virtualFight.plugin.expedition != null){
                            List<VirtualPKInfo.ExpeditionTime> list = mGiftBean.relativeInfo.virtualFight.plugin.expedition.numList;
                            if(list != null){
                                // Inside this loop, time names each ExpeditionTime rather than the
                                // message time field; each gets the same seconds-to-local-ms
                                // conversion.
                                for(VirtualPKInfo.ExpeditionTime time:list){
                                    time.localInvadeTime = (time.time - mGiftBean.relativeInfo.virtualFight.plugin.time) * 1000L + SystemClock.elapsedRealtime();
                                }
                            }
                        }
                    }
                    // prePlugin gets the same message time, deadline conversion, sender uid and
                    // expedition times as plugin.
                    if (mGiftBean.relativeInfo.virtualFight.prePlugin != null) {
                        mGiftBean.relativeInfo.virtualFight.prePlugin.time = time;
                        mGiftBean.relativeInfo.virtualFight.prePlugin.guardEndTime = (mGiftBean.relativeInfo.virtualFight.prePlugin.endTime - mGiftBean.relativeInfo.virtualFight.prePlugin.time) * 1000L  + SystemClock.elapsedRealtime();
                        if (mAuthorBean != null) {
                            mGiftBean.relativeInfo.virtualFight.prePlugin.senderUid = mAuthorBean.getUid();
                        }
                        if(mGiftBean.relativeInfo.virtualFight.prePlugin.expedition != null){
                            List<VirtualPKInfo.ExpeditionTime> list = mGiftBean.relativeInfo.virtualFight.prePlugin.expedition.numList;
                            if(list != null){
                                for(VirtualPKInfo.ExpeditionTime time:list){
                                    time.localInvadeTime = (time.time - mGiftBean.relativeInfo.virtualFight.prePlugin.time) * 1000L + SystemClock.elapsedRealtime();
                                }
                            }
                        }
                    }
                }
            }
            // support_player is attached to the PK info only when it is non-empty and the parsed
            // bean has a context.
            String support_player = obj.optString("support_player");
            JSONObject mPKInfoObjet = obj.optJSONObject("pkinfo");
            if(mPKInfoObjet != null){
                mPkInfo = ChatJsonUtils.parseLinkPkInfoBean(mPKInfoObjet);
                if(mPkInfo != null && mPkInfo.getContext() != null && !TextUtils.isEmpty(support_player)){
                    mPkInfo.setSupport_player(support_player);
                }
            }
            
            // Sender span bean carries the author bean and its spanKnight; the user wrapper is
            // created on first use and appended to on every parse.
            if (mAuthorBean != null) {
                if (mBaseSpannableImp == null) {
                    mBaseSpannableImp = SpanArrayWrapperBuilder.createUserWrapper();
                }
                SpanBean tSpanBean = new SpanBean();
                tSpanBean.setData(66, mAuthorBean);
                tSpanBean.setData(67, mAuthorBean.spanKnight);
                mBaseSpannableImp.addSpanBean(tSpanBean);
            }
            if (mAuthorBean != null && mReceiver != null && mGiftBean != null)
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports the receiver's seven-day income, not receiver_income_p.
     */
    public long getIncome() {
        return receiver_income_p_seven_days;
    }

    @Override
    public int getWatches() {
        // Gift messages carry no watch count, so this is always 0.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor's read order field for field, after the superclass's
     * data; receiver_ids uses writeTypedList so it is read back with QuanmaiReceiver.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(fullScreenType);
        dest.writeString(fullScreenAnimUrl);
        dest.writeString(title);
        dest.writeString(scheme);
        dest.writeString(public_room_type);
        dest.writeInt(mReceiverSize);
        dest.writeString(creatime);
        dest.writeLong(limit_amount);
        dest.writeLong(receiverBalance);
        dest.writeLong(receiver_income_p);
        dest.writeLong(receiver_income_p_seven_days);
        dest.writeLong(buff_total_endtime);
        dest.writeParcelable(mReceiver, flags);
        dest.writeTypedList(receiver_ids);
        dest.writeParcelable(mGiftBean, flags);
        dest.writeParcelable(mPkInfo, flags);
        dest.writeString(receiverid);
        dest.writeString(senderid);
        // Boolean stored as one byte; the constructor treats any nonzero byte as true.
        dest.writeByte(this.isFirstProomQuanmaiQiftMessage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.largev);
    }

    /**
     * Null unless every link from mGiftBean down to buff_effect is present.
     */
    public GiftEffectModel getBuffEffect() {
        if (mGiftBean != null && mGiftBean.relativeInfo != null && mGiftBean.relativeInfo.property != null
                && mGiftBean.relativeInfo.property.buff_effect != null) {
            return mGiftBean.relativeInfo.property.buff_effect;
        }
        return null;
    }

    @Override
    public String getRelateid() {
        return mRelateId;
    }

    /**
     * Builds a log line with type, room, gift and both uids only for gifts whose relative info
     * supports effects, and returns an empty string otherwise; missing parts appear as empty
     * values.
     */
    public String getChatGiftMessageLog() {
        boolean supportEffectGift = false;
        if (mGiftBean != null) {
            if (mGiftBean.relativeInfo != null) {
                supportEffectGift = mGiftBean.relativeInfo.isSupportEffectGift();
            }
        }
        String giftId = "";
        String giftName = "";
        if (mGiftBean != null) {
            giftId = mGiftBean.giftid;
            giftName = mGiftBean.giftname;
        }

        String senderUid = "";
        if (mAuthorBean != null) {
            senderUid = mAuthorBean.getUid();
        }

        String receiverUid = "";
        if (mReceiver != null) {
            receiverUid = mReceiver.getUid();
        }

        if (supportEffectGift) {
            return "type:" + type
                    + "   roomId:" + roomId
                    + "   giftId:" + giftId
                    + "   giftName:" + giftName
                    + "   senderUid:" + senderUid
                    + "   receiverUid:" + receiverUid;
        }
        return "";
    }

    /**
     * 0 without a gift bean; otherwise the gift bean's own skin index.
     */
    public int getSkinIndex() {
        if (mGiftBean == null) {
            return 0;
        }
        return mGiftBean.getSkinIndex();
    }

    /**
     * mGiftBean must be non-null before calling, since it is read without a check. True only when
     * property.is_only_effect is 1, and each call logs the outcome.
     */
    public boolean isOnlyEffect() {
        if (mGiftBean.relativeInfo != null && mGiftBean.relativeInfo.property != null
                && mGiftBean.relativeInfo.property.is_only_effect == 1) {
            LivingLog.logInfo("is_only_effect", "mGiftBean.property.is_only_effect == 1");
            return true;
        }
        LivingLog.logInfo("is_only_effect", "mGiftBean.property.is_only_effect == 0");
        return false;
    }

    /**
     * True when the receiver's uid equals the current user's uid from UserUtilsLite; false when
     * there is no receiver.
     */
    public boolean isToMe() {
        if (mReceiver != null) {
            if (TextUtils.equals(mReceiver.getUid(), UserUtilsLite.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any non-empty link_room_id marks the gift as part of a multi-room PK.
     */
    public boolean isMultiPk() {
        if (!TextUtils.isEmpty(link_room_id)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the PK info only when a gift bean is also present.
     */
    public LinkPkGetPkInfoBean getPKScoreInfo() {
        if(mGiftBean != null){
            if(mPkInfo != null){
                return mPkInfo;
            }
        }

        return null;
    }

    /**
     * Delegates the room match to the PK info; false when there is none.
     */
    public boolean isPKRoomInfo(String roomId) {
        if(mPkInfo != null){
            return mPkInfo.isRoomInfo(roomId);
        }
        return false;
    }
}
