/*
 * Parses a link message: ids such as liveid, sn and linkid, the master and slave link lists, guest
 * and author beans with their knight badge data, relay, connectid and the pk values from "extra".
 * For message types 103, 55, 57 and 58 it then chooses as mAuthorBean whichever of guest or author
 * is not the user tied to mRelateId, and adds a notice span for that bean. The class is
 * Parcelable. writeToParcel and the Parcel constructor move the fields in the same fixed order
 * after their super calls.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.link.MasterLink;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.utils.LivingLog;

import java.util.List;

import org.json.JSONObject;

public class ChatLink extends BaseChatText {
    public String liveid;
    public String sn;
    public String position;
    public String linkid;
    public String is_link_sn;
    public AuchorBean guest;
    public AuchorBean author;
    public List<MasterLink> masterList;
    public List<SlaveLink> slaveList;
    public Relay relay;

    public String connectid;
    public boolean pk;
    public boolean rand_pk;
    public String pk_method;

    /**
     * Re-reads the raw guest or author JSON text to pull clubName, levelIcon and levelIconColor
     * from its nested "knight" object. It never returns null: empty input, a missing "knight"
     * object or a parse error all yield a KnightBean with no fields set, and the error is only
     * logged.
     */
    private final KnightBean getKnightSpann(String jsonString) {
        KnightBean mKnightBean = new KnightBean();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jSObject = new JSONObject(jsonString);
                JSONObject knightObj = jSObject.optJSONObject("knight");
                if (knightObj != null) {
                    mKnightBean.clubName = knightObj.optString("clubName");
                    mKnightBean.levelIcon = knightObj.optString("levelIcon");
                    mKnightBean.levelIconColor = knightObj.optString("levelIconColor");
                }
            }
        } catch (Exception e) {
            LivingLog.logDebug("ChatLink", e.getLocalizedMessage());
        }
        return mKnightBean;
    }

    @Override
    protected boolean parse(JSONObject jSONObjectofMessage) {
        try {
            liveid = jSONObjectofMessage.optString("liveid");
            // Missing sn, position, linkid and is_link_sn keys read as empty strings, while liveid
            // uses optString's own default.
            sn = jSONObjectofMessage.optString("sn", "");
            position = jSONObjectofMessage.optString("position", "");
            linkid = jSONObjectofMessage.optString("linkid", "");
            is_link_sn = jSONObjectofMessage.optString("is_link_sn", "");

            // When "link" is absent, masterList and slaveList stay null; each list is set only
            // when its own key is present.
            JSONObject link = jSONObjectofMessage.optJSONObject("link");
            if (link != null) {
                if (link.has("master")) {
                    // The array under "master" is turned back into JSON text and converted to a
                    // list of MasterLink.
                    masterList = JSONUtils.fromJsonList(MasterLink[].class, link.getString("master"));
                }
                if (link.has("slave")) {
                    slaveList = JSONUtils.fromJsonList(SlaveLink[].class, link.getString("slave"));
                }
            }

            if (jSONObjectofMessage.has("guest")) {
                guest = JSONUtils.fromJson(AuchorBean.class, jSONObjectofMessage.getString("guest"));
                // The badge data is parsed separately from the same text and attached to the bean
                // after conversion.
                guest.spanKnight = getKnightSpann(jSONObjectofMessage.getString("guest"));
            }
            if (jSONObjectofMessage.has("author")) {
                author = JSONUtils.fromJson(AuchorBean.class, jSONObjectofMessage.getString("author"));
                author.spanKnight = getKnightSpann(jSONObjectofMessage.getString("author"));
            }

            if (jSONObjectofMessage.has("relay")) {
                relay = JSONUtils.fromJson(Relay.class, jSONObjectofMessage.getString("relay"));
            }
            if (jSONObjectofMessage.has("connectid")) {
                connectid = jSONObjectofMessage.optString("connectid");
            }
            if (jSONObjectofMessage.has("extra")) {
                // If "extra" is present but is not an object, the pk fields keep their current
                // values.
                JSONObject pkObj = jSONObjectofMessage.optJSONObject("extra");
                if (pkObj != null) {
                    pk = pkObj.optBoolean("pk", false);
                    rand_pk = pkObj.optBoolean("rank_pk", false);
                    pk_method = pkObj.optString("pk_method");
                }
            }

            // Reads the inherited type and mRelateId, so both must hold this message's values
            // before parse runs. For any other type, mAuthorBean keeps whatever it held before
            // parse. The uid from mRelateId is compared with guest first and then with author, and
            // the first one whose uid differs is chosen. Example: relate uid A, guest A, author B
            // gives author; guest B gives guest, and author is not checked. If both are A,
            // mAuthorBean does not change.
            if (type == 103 || type == 55) {
                boolean less = false;
                if (guest != null) {
                    if (!android.text.TextUtils.equals(ChatJsonUtils.getUidByKey(mRelateId), guest.getUid())) {
                        mAuthorBean = guest;
                        // less records that guest was chosen, so the author check below cannot
                        // overwrite it.
                        less = true;
                    }
                }
                if (author != null) {
                    if (less == false && !android.text.TextUtils.equals(ChatJsonUtils.getUidByKey(mRelateId), author.getUid())) {
                        mAuthorBean = author;
                    }
                }
            } else if (type == 57 || type == 58) {
                boolean less = false;
                if (guest != null) {
                    if (!android.text.TextUtils.equals(ChatJsonUtils.getUidByKey(mRelateId), guest.getUid())) {
                        mAuthorBean = guest;
                        less = true;
                    }
                }
                if (author != null) {
                    if (less == false && !android.text.TextUtils.equals(ChatJsonUtils.getUidByKey(mRelateId), author.getUid())) {
                        mAuthorBean = author;
                    }
                }
            }
            // Unlike the span step below, the wrapper is created even when no author was chosen.
            if (mBaseSpannableImp == null) {
                mBaseSpannableImp = SpanArrayWrapperBuilder.createNoticeWrapper();
            }
            // The span carries the chosen bean under key 66 and its knight data under key 67, the
            // same pair the other parsers in this package add.
            if (mAuthorBean != null) {
                SpanBean spannableBean = new SpanBean();
                spannableBean.setData(66, mAuthorBean);
                spannableBean.setData(67, mAuthorBean.spanKnight);
                mBaseSpannableImp.addSpanBean(spannableBean);
            }
        } catch (Exception e) {
            // Any exception, including a JSONException or a failed conversion, makes parse return
            // false; fields set before the failure stay set.
            return false;
        }
        // Success does not need an author: parse returns true even when no bean was chosen and no
        // span was added.
        return true;
    }

    public ChatLink() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field, because a Parcel is
        // read back by position.
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.sn);
        dest.writeString(this.position);
        dest.writeString(this.linkid);
        dest.writeString(this.is_link_sn);
        // guest, author and relay are written as Parcelables and the lists as typed lists, so null
        // values pass through the round trip as null.
        dest.writeParcelable(this.guest, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeTypedList(this.masterList);
        dest.writeTypedList(this.slaveList);
        dest.writeParcelable(this.relay, flags);
        dest.writeString(this.connectid);
        // Each boolean is stored as a byte, 1 or 0, and read back as true when non-zero.
        dest.writeByte(this.pk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rand_pk ? (byte) 1 : (byte) 0);
        dest.writeString(this.pk_method);
    }

    protected ChatLink(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.sn = in.readString();
        this.position = in.readString();
        this.linkid = in.readString();
        this.is_link_sn = in.readString();
        this.guest = in.readParcelable(AuchorBean.class.getClassLoader());
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.masterList = in.createTypedArrayList(MasterLink.CREATOR);
        this.slaveList = in.createTypedArrayList(SlaveLink.CREATOR);
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.connectid = in.readString();
        this.pk = in.readByte() != 0;
        this.rand_pk = in.readByte() != 0;
        this.pk_method = in.readString();
    }

    public static final Parcelable.Creator<ChatLink> CREATOR = new Parcelable.Creator<ChatLink>() {
        @Override
        public ChatLink createFromParcel(Parcel source) {
            return new ChatLink(source);
        }

        @Override
        public ChatLink[] newArray(int size) {
            return new ChatLink[size];
        }
    };
}
