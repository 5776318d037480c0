/*
 * Holds a push message for an invitation between an inviting author and an invited guest, with
 * optional pk settings. parse reads the top-level ids and maps the nested guest and author objects
 * to AuchorBean. It reads the pk settings only from a nested extra object. The Parcelable methods
 * write and read every field in a fixed order that differs from declaration order, so both methods
 * must change together.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

import org.json.JSONObject;

public final class PushLianmaiBean extends BasePushMessage {

    public static final Parcelable.Creator<PushLianmaiBean> CREATOR = new Parcelable.Creator<PushLianmaiBean>() {
        public PushLianmaiBean createFromParcel(Parcel source) {
            return new PushLianmaiBean(source);
        }

        public PushLianmaiBean[] newArray(int size) {
            return new PushLianmaiBean[size];
        }
    };

    /**
     * Read first in parse but written and read last in the parcel.
     */
    public boolean from_link_pro;
    public String applyid;
    public AuchorBean guest;//被邀请人
    public AuchorBean author;//发起邀请的主播的信息
    public String liveid;//主播的liveid
    public String guest_liveid;//操作人的liveid
    public String position;//主播的位置
    public String type;//消息操作流程
    public String sn;//消息id
    public String inviteid;//邀请id
    public String linkid;//连麦id
    /**
     * Falls back to 0 when the key is missing.
     */
    public long version;

    /**
     * Stays null unless the message has a sync key, unlike the string ids, which come out empty
     * when missing.
     */
    public String sync;
    public Relay relay;//跳转协议

    public boolean pk;//是否是pk
    public boolean rand_pk;//是否是随机pk
    public String time_limit;//限制时间
    public String topic;//题目
    public String punish;//惩罚
    public String award_percent;//比例
    public int pk_type;
    public int pk_method;

    public PushLianmaiBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // With the "" fallback, ids missing from the JSON come out as empty strings.
        this.applyid = json.optString("applyid", "");
        this.from_link_pro = json.optBoolean("from_link_pro");
        this.type = json.optString("type", "");
        // has() only checks that the key exists. The nested value is handed to JSONUtils as text,
        // and a mapping failure is logged and leaves guest unchanged; author below works the same
        // way.
        if (json.has("guest")) {
            try {
                guest = JSONUtils.fromJson(AuchorBean.class, json.optString("guest"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (json.has("author")) {
            try {
                author = JSONUtils.fromJson(AuchorBean.class, json.optString("author"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.liveid = json.optString("liveid", "");
        this.position = json.optString("position", "");
        this.sn = json.optString("sn", "");
        this.inviteid = json.optString("inviteid", "");
        this.linkid = json.optString("linkid", "");
        this.guest_liveid = json.optString("guest_liveid");
        version = json.optLong("version", 0);

        if (json.has("sync")) {
            sync = json.optString("sync");
        }

        // The pk settings come only from inside extra. When extra is missing or not an object,
        // they keep their defaults: false for flags, null for strings, 0 for ints.
        if (json.has("extra")) {
            JSONObject extraObj = json.optJSONObject("extra");
            if (extraObj != null) {
                pk = extraObj.optBoolean("pk", false);
                rand_pk = extraObj.optBoolean("rank_pk", false);
                time_limit = extraObj.optString("time_limit");
                topic = extraObj.optString("topic");
                punish = extraObj.optString("punish");
                award_percent = extraObj.optString("award_percent");
                pk_type = extraObj.optInt("pk_type");
                pk_method = extraObj.optInt("pk_method");
            }
        }
    }

    @Override
    public String toString() {
        return "PushLianmaiBean{" +
                "applyid='" + applyid + '\'' +
                ", author='" + author + '\'' +
                ", guest='" + guest + '\'' +
                ", liveid='" + liveid + '\'' +
                ", guest_liveid='" + guest_liveid + '\'' +
                ", position='" + position + '\'' +
                ", type='" + type + '\'' +
                ", sn='" + sn + '\'' +
                ", inviteid='" + inviteid + '\'' +
                ", linkid='" + linkid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This sequence defines the parcel layout after the base fields; the Parcel constructor
        // reads the same sequence, ending with from_link_pro.
        dest.writeString(this.applyid);
        dest.writeParcelable(this.guest, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.guest_liveid);
        dest.writeString(this.position);
        dest.writeString(this.type);
        dest.writeString(this.sn);
        dest.writeString(this.inviteid);
        dest.writeString(this.linkid);
        dest.writeLong(this.version);
        dest.writeString(this.sync);
        // A null relay is written as null and read back as null.
        dest.writeParcelable(this.relay, flags);
        // Each boolean is one byte, 1 or 0, and the constructor treats any nonzero byte as true.
        dest.writeByte(this.pk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rand_pk ? (byte) 1 : (byte) 0);
        dest.writeString(this.time_limit);
        dest.writeString(this.topic);
        dest.writeString(this.punish);
        dest.writeString(this.award_percent);
        dest.writeInt(this.pk_type);
        dest.writeInt(this.pk_method);
        dest.writeByte(this.from_link_pro ? (byte) 1 : (byte) 0);
    }

    /**
     * Must stay in step with writeToParcel field by field. Inserting or moving a read would shift
     * every later value, e.g. reading pk_type before time_limit would misread the string data.
     */
    protected PushLianmaiBean(Parcel in) {
        super(in);
        this.applyid = in.readString();
        this.guest = in.readParcelable(AuchorBean.class.getClassLoader());
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.liveid = in.readString();
        this.guest_liveid = in.readString();
        this.position = in.readString();
        this.type = in.readString();
        this.sn = in.readString();
        this.inviteid = in.readString();
        this.linkid = in.readString();
        this.version = in.readLong();
        this.sync = in.readString();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.pk = in.readByte() != 0;
        this.rand_pk = in.readByte() != 0;
        this.time_limit = in.readString();
        this.topic = in.readString();
        this.punish = in.readString();
        this.award_percent = in.readString();
        this.pk_type = in.readInt();
        this.pk_method = in.readInt();
        this.from_link_pro = in.readByte() != 0;
    }
}
