/*
 * Holds one PK-state push message between live rooms. parse fills the fields from a JSON object,
 * and the getters turn raw strings and codes into numbers, flags and the topic text to show. The
 * nested ContextBean carries the participant list (PkinfoBean, each with its SupportersBean), the
 * topic, the punishment text and a GiftInfo block. PkInfoOutBean wraps a second ContextBean that
 * parse reads from the "pkinfo" key, and topic and fast-start lookups prefer it over the top-level
 * context. Every type is Parcelable, and each parcel constructor reads its fields in exactly the
 * order its writeToParcel writes them.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.push.bean.BasePushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LinkPkGetPkInfoBean extends BasePushMessage {
    /**
     * Written and read by the parcel code but never set by parse, so it keeps whatever a caller
     * assigns.
     */
    public long version = 0;
    private String player;
    private AuchorBean inviterInfo;
    private String pkid;
    private String liveid;
    private String sponsor;
    private String time_limit;
    private String is_official;
    /**
     * Any non-zero value means a winner is known, and getTopic needs that before it swaps the
     * topic for the punishment text.
     */
    private int winner;
    /**
     * status is compared with STATUS_OVER in getTopic, while new_status is compared with
     * STATUS_STOP in isStopPk. The two codes are read separately and never merged.
     */
    private int status;
    private int new_status;
    /**
     * begin_time, end_time and time_limit stay as the raw JSON strings, and their getters convert
     * them to long on each call.
     */
    private String begin_time;
    private String end_time;
    private ContextBean context;
    private String support_player;
    /**
     * Server time from the "time" key. parse sets it to 0 when the key is missing, and getTime
     * then falls back to other sources.
     */
    public long time;
    /**
     * Parsed from the "pkinfo" JSON object. When present, its topic and fast-start flag take
     * precedence over the top-level context in getTopic and isFastStart.
     */
    public ContextBean.PkInfoOutBean pkinfo;

    /**
     * Compared against getTime() in isPunishment, and a value of 0 or less disables the punishment
     * window.
     */
    public long punish_end_time;//pk惩罚结束时间
    public long award_amount_diff;
    public String dialog;
    /**
     * Changed only through setPunishEnd. Neither parse nor the parcel code touches it, so an
     * unparcelled copy always starts with false.
     */
    private boolean punishEnd;

    /**
     * START_PK_FAST equals the value 1 that ContextBean.isFastStart checks in fastStart.
     */
    public static final int START_PK_NORMAL = 0;
    public static final int START_PK_FAST = 1;
    /**
     * The STATUS_* codes are matched against the int fields read from the "status" and
     * "new_status" keys.
     */
    public static final int STATUS_READY = 1;
    public static final int STATUS_REJECT = 2;
    public static final int STATUS_INTERRUPT = 3;
    public static final int STATUS_OVER = 4;
    public static final int STATUS_STOP = 5;

    /**
     * An empty or null string gives 0. Any other text goes through Long.parseLong, so "1700" gives
     * 1700, and text that is not a plain integer throws NumberFormatException to the caller.
     */
    public long getBegin_time() {
        if (TextUtils.isEmpty(begin_time)) {
            return 0;
        }
        return Long.parseLong(begin_time);
    }

    public ContextBean getContext() {
        return context;
    }

    /**
     * Same conversion as getBegin_time: empty or null gives 0, and otherwise the result is
     * Long.parseLong of the stored string, which can throw on non-numeric text.
     */
    public long getEnd_time() {
        if (TextUtils.isEmpty(end_time)) {
            return 0;
        }
        return Long.parseLong(end_time);
    }

    public AuchorBean getInviterInfo() {
        return inviterInfo;
    }

    public String getIs_official() {
        return is_official;
    }

    public String getLiveid() {
        return liveid;
    }

    public int getNew_status() {
        return new_status;
    }

    /**
     * Returns null when no context was parsed. Otherwise it returns the context's own list object,
     * so changes to the returned list change this message.
     */
    public List<ContextBean.PkinfoBean> getPkInfoList() {
        if (context == null) {
            return null;
        }
        return context.getPkinfo();
    }

    /**
     * Falls back to 1 only when there is no context at all. With a context present, whatever
     * pk_method holds is returned, including 0.
     */
    public int getPkMethod() {
        return context != null ? context.pk_method : 1;
    }

    public String getPkid() {
        return pkid;
    }

    /**
     * Reads the same pkid field as getPkid, so the two getters always agree.
     */
    public String getPkId() {
        return pkid;
    }

    /** The PK's own info (topic and punishment) as the server last sent it. */
    public ContextBean.PkInfoOutBean getPkParam() {
        return pkinfo;
    }

    public String getPlayer() {
        return player;
    }

    public String getSponsor() {
        return sponsor;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Finds the participant whose uid equals the stored support_player. Returns null when the
     * context or support_player is missing, or when no entry matches.
     */
    public ContextBean.PkinfoBean getSupportPkinfoBean() {
        return (context == null || support_player == null) ? null : context.getSupportPkinfoBean(support_player);
    }

    public String getSupport_player() {
        return support_player;
    }

    /**
     * Picks the first positive source: the parsed server time, then the inherited mTime, then the
     * device clock in seconds. For example, with time = 0 and mTime = 0, at clock 1700000000123 ms
     * it returns 1700000000.
     */
    public long getTime() {
        if (time > 0) {
            return time;
        }
        if (mTime > 0) {
            return mTime;
        }
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Same empty-to-0 and Long.parseLong conversion as the other time strings, applied to
     * time_limit.
     */
    public long getTime_limit() {
        if (TextUtils.isEmpty(time_limit)) {
            return 0;
        }
        return Long.parseLong(time_limit);
    }

    /**
     * Shows the punishment text only when all of these hold: the punishment window is still open,
     * the PK is stopped (new_status 5) or over (status 4), and a winner is set. Otherwise it uses
     * the pkinfo topic, then the context topic, then "". If that first branch matches but context
     * is null, it falls through to the topic lookups. The punish field it returns may itself be
     * null.
     */
    public String getTopic() {
        if(isPunishment() && (isStopPk() || status == STATUS_OVER) && winner != 0){
            if(getContext() != null){
                return getContext().punish;
            }
        }
        if (pkinfo != null) {
            return pkinfo.getTopic();
        }
        return context != null ? context.getTopic() : "";
    }

    public int getWinner() {
        return winner;
    }

    /**
     * True only for a non-empty support_player. Both null and "" count as no supported player.
     */
    public boolean hasSupportPlayer() {
        return !TextUtils.isEmpty(support_player);
    }

    /**
     * When pkinfo exists it alone decides, giving false if its context is null. The top-level
     * context is consulted only when pkinfo is null.
     */
    public boolean isFastStart() {
        if (pkinfo != null) {
            return pkinfo.isFastStart();
        }
        return context != null && context.isFastStart();
    }

    /**
     * Only the exact string "1" counts. Null, "", "0" or any other text gives false.
     */
    public boolean isOfficial() {
        if (TextUtils.equals(is_official, "1")) {
            return true;
        }
        return false;
    }

    /**
     * Returns only the flag stored by setPunishEnd. Nothing in this class derives it from
     * punish_end_time or the current time.
     */
    public boolean isPunishEnd() {
        return punishEnd;
    }

    /**
     * 判断是否仍在pk惩罚时间内
     */
    public boolean isPunishment() {
        // Subtracts getTime() from the end time, so both must use the same unit, and getTime's
        // clock fallback is in seconds. For example, with punish_end_time = 1000 and time = 940,
        // 1000 - 940 = 60 > 0 gives true. At time = 1000 the result is false.
        return punish_end_time > 0 && punish_end_time - getTime() > 0;
    }

    /**
     * An empty or null id never matches. Otherwise it matches the message's own liveid first, then
     * any non-null participant in context.pkinfo whose liveid equals the argument. The loop stops
     * at the first hit.
     */
    public boolean isRoomInfo(String liveId) {
        if (TextUtils.isEmpty(liveId)) {
            return false;
        }
        boolean equals = TextUtils.equals(liveId, liveid);
        if (!equals) {
            if (context != null && context.pkinfo != null) {
                for (ContextBean.PkinfoBean pkinfoBean : context.pkinfo) {
                    if (pkinfoBean != null && TextUtils.equals(pkinfoBean.liveid, liveId)) {
                        equals = true;
                        break;
                    }
                }
            }
        }
        return equals;
    }

    /**
     * 判断pk是否已停止
     */
    public boolean isStopPk() {
        // Reads new_status only. A status of STATUS_OVER does not make this return true.
        return new_status == STATUS_STOP;
    }

    /**
     * Reads a whole message in place. For keys read with opt*, a missing key gives "" or 0 rather
     * than keeping the old value. Keys guarded by has() keep their previous value when absent or
     * when conversion fails.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        // Lets BasePushMessage read its own keys first, before this class reads the PK fields.
        super.parse(jsonObject);
        this.player = jsonObject.optString("player");
        // Converted from the key's string form by JSONUtils. A conversion failure is printed and
        // leaves the previous inviterInfo in place.
        if (jsonObject.has("inviterInfo")) {
            try {
                this.inviterInfo = JSONUtils.fromJson(AuchorBean.class, jsonObject.optString("inviterInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Overwritten on every parse, becoming 0 when "time" is absent, which makes getTime fall
        // back to mTime or the clock.
        time = jsonObject.optLong("time");
        this.pkid = jsonObject.optString("pkid");
        this.liveid = jsonObject.optString("liveid");
        this.sponsor = jsonObject.optString("sponsor");
        this.time_limit = jsonObject.optString("time_limit");
        this.is_official = jsonObject.optString("is_official");
        // optInt yields 0 for a missing or non-numeric key, so an absent winner reads as no winner
        // in getTopic.
        this.winner = jsonObject.optInt("winner");
        this.status = jsonObject.optInt("status");
        this.new_status = jsonObject.optInt("new_status");
        this.begin_time = jsonObject.optString("begin_time");
        this.end_time = jsonObject.optString("end_time");
        this.punish_end_time = jsonObject.optLong("punish_end_time");
        this.award_amount_diff = jsonObject.optLong("award_amount_diff");
        // Unlike the other strings, dialog is assigned only when the key exists, so an earlier
        // value survives a later parse without it.
        if (jsonObject.has("dialog")) {
            dialog = jsonObject.optString("dialog");
        }
        // The context arrives as a nested object, and it is turned into a string and decoded again
        // through JSONUtils. A failure is printed, and the context from any earlier parse is kept.
        if (jsonObject.has("context")) {
            try {
                this.context = JSONUtils.fromJson(ContextBean.class, jsonObject.optString("context"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // optJSONObject returns null when the value is not an object, leaving pkinfo unchanged.
        // Each successful parse builds a fresh PkInfoOutBean, and the exceptions its parse
        // declares are caught here.
        if (jsonObject.has("pkinfo")) {
            try {
                JSONObject jobj = jsonObject.optJSONObject("pkinfo");
                if (jobj != null) {
                    pkinfo = new ContextBean.PkInfoOutBean();
                    pkinfo.parse(jobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //用传入的pk信息替换话题与惩罚
    public void replaceTopicAndPunish(ContextBean.PkInfoOutBean contextBean) {
        // Does nothing for a null argument or a null inner context. It copies topic and punish
        // into this.context and into pkinfo.context only where those objects already exist, and
        // never creates one. A message with neither therefore keeps returning its old topic from
        // getTopic.
        if (contextBean == null) {
            return;
        }
        ContextBean bean = contextBean.context;
        if (bean != null) {
            if (context != null) {
                context.topic = bean.topic;
                context.punish = contextBean.context.punish;
            }
            if (pkinfo != null && pkinfo.context != null) {
                pkinfo.context.topic = contextBean.context.topic;
                pkinfo.context.punish = contextBean.context.punish;
            }
        }
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setIs_official(String is_official) {
        this.is_official = is_official;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public void setNew_status(int new_status) {
        this.new_status = new_status;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public void setPkinfo(ContextBean.PkInfoOutBean pkinfo) {
        this.pkinfo = pkinfo;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    /**
     * 设置惩罚结束的标志
     */
    public void setPunishEnd(boolean flag) {
        this.punishEnd = flag;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSupport_player(String support_player) {
        this.support_player = support_player;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    @Override
    public String toString() {
        return "LinkPkGetPkInfoBean{" +
                "version=" + version +
                ", player='" + player + '\'' +
                ", inviterInfo=" + inviterInfo +
                ", pkid='" + pkid + '\'' +
                ", liveid='" + liveid + '\'' +
                ", sponsor='" + sponsor + '\'' +
                ", time_limit='" + time_limit + '\'' +
                ", is_official='" + is_official + '\'' +
                ", winner=" + winner +
                ", status=" + status +
                ", new_status=" + new_status +
                ", begin_time='" + begin_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", context=" + context +
                ", support_player='" + support_player + '\'' +
                ", time=" + time +
                ", mTime=" + mTime +
                ", pkinfo=" + pkinfo +
                ", punish_end_time=" + punish_end_time +
                ", dialog='" + dialog + '\'' +
                '}';
    }

    /**
     * Decoded from the "context" string by JSONUtils and also nested inside PkInfoOutBean. Only
     * pkinfo, topic and fastStart are written to a parcel, so pk_method, gift_info, punish and
     * award_percent come back as defaults after a parcel round trip.
     */
    public static class ContextBean implements Parcelable {
        /**
         * Returned by the outer getPkMethod whenever a context exists.
         */
        public int pk_method;
        public GiftInfo gift_info;
        private List<PkinfoBean> pkinfo;
        private String topic;
        /**
         * Only the value 1 means a fast start in isFastStart. START_PK_NORMAL (0) and any other
         * value read as normal.
         */
        private int fastStart;

        public int getFastStart() {
            return fastStart;
        }

        public List<PkinfoBean> getPkinfo() {
            return pkinfo;
        }

        /**
         * @param uid support_player字段
         */
        public PkinfoBean getSupportPkinfoBean(String uid) {
            // Returns the first non-null entry whose uid equals the argument, or null if the list
            // is null or nothing matches. An empty uid never matches because isSupportPlayer
            // rejects it.
            if (pkinfo == null) {
                return null;
            }
            for (PkinfoBean bean : pkinfo) {
                if (bean != null && bean.isSupportPlayer(uid)) {
                    return bean;
                }
            }
            return null;
        }

        public String getTopic() {
            return topic;
        }

        /**
         * 1标识是快速pk
         */
        public boolean isFastStart() {
            return fastStart == 1;
        }

        /**
         * The outer getTopic returns this instead of the topic once the PK is over or stopped, a
         * winner is set, and the punishment window is open. replaceTopicAndPunish overwrites it.
         */
        public String punish;

        public int award_percent;

        public void setFastStart(int fastStart) {
            this.fastStart = fastStart;
        }

        public void setPkinfo(List<PkinfoBean> pkinfo) {
            this.pkinfo = pkinfo;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        @Override
        public String toString() {
            return "ContextBean{" +
                    "pk_method=" + pk_method +
                    ", gift_info=" + gift_info +
                    ", pkinfo=" + pkinfo +
                    ", topic='" + topic + '\'' +
                    ", fastStart=" + fastStart +
                    ", punish='" + punish + '\'' +
                    ", award_percent=" + award_percent +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order list, topic, fastStart must match the parcel constructor below.
            dest.writeList(this.pkinfo);
            dest.writeString(this.topic);
            dest.writeInt(this.fastStart);
        }

        public ContextBean() {
        }

        protected ContextBean(Parcel in) {
            // The list is created before readList fills it in place, so pkinfo is never null after
            // unparcelling, even if it was null when written.
            this.pkinfo = new ArrayList<PkinfoBean>();
            in.readList(this.pkinfo, PkinfoBean.class.getClassLoader());
            this.topic = in.readString();
            this.fastStart = in.readInt();
        }

        public static final Creator<ContextBean> CREATOR = new Creator<ContextBean>() {
            @Override
            public ContextBean createFromParcel(Parcel source) {
                return new ContextBean(source);
            }

            @Override
            public ContextBean[] newArray(int size) {
                return new ContextBean[size];
            }
        };

        /**
         * Decoded only as part of ContextBean by JSONUtils. writeToParcel covers every field
         * except dice_list, so dice_list is null in an unparcelled copy.
         */
        public static class GiftInfo implements Parcelable {
            public String current_uid;
            public int game_status;
            public Map<String, Integer> dice_list;
            public String icon;
            public String name;
            public int is_bomb;
            public int total_num;
            public int base_num;
            public int bomb_num;
            public int current_num;
            public long start_time;
            public long end_time;
            public int bomb_time;
            public int is_punish;
            public ResDialog res_dialog;
            public String winner;
            public String loser;
            public long loser_amount;
            public long winner_amount;
            public long version;

            /**
             * Only is_punish == 1 counts. 0 or any other value gives false.
             */
            public boolean isPunish() {
                return is_punish == 1;
            }

            @Override
            public String toString() {
                return "GiftInfo{" +
                        "current_uid='" + current_uid + '\'' +
                        ", game_status=" + game_status +
                        ", dice_list=" + dice_list +
                        ", icon='" + icon + '\'' +
                        ", name='" + name + '\'' +
                        ", is_bomb=" + is_bomb +
                        ", total_num=" + total_num +
                        ", base_num=" + base_num +
                        ", bomb_num=" + bomb_num +
                        ", current_num=" + current_num +
                        ", start_time=" + start_time +
                        ", end_time=" + end_time +
                        ", bomb_time=" + bomb_time +
                        ", is_punish=" + is_punish +
                        ", res_dialog=" + res_dialog +
                        ", winner='" + winner + '\'' +
                        ", loser='" + loser + '\'' +
                        ", loser_amount=" + loser_amount +
                        ", winner_amount=" + winner_amount +
                        ", version=" + version +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.current_uid);
                dest.writeInt(this.game_status);
                dest.writeString(this.icon);
                dest.writeString(this.name);
                dest.writeInt(this.is_bomb);
                dest.writeInt(this.total_num);
                dest.writeInt(this.base_num);
                dest.writeInt(this.bomb_num);
                dest.writeInt(this.current_num);
                dest.writeLong(this.start_time);
                dest.writeLong(this.end_time);
                dest.writeInt(this.bomb_time);
                dest.writeInt(this.is_punish);
                // The nested dialog is written with the same flags, and the constructor reads it
                // back with ResDialog's class loader at the same position.
                dest.writeParcelable(this.res_dialog, flags);
                dest.writeString(this.winner);
                dest.writeString(this.loser);
                dest.writeLong(this.loser_amount);
                dest.writeLong(this.winner_amount);
                dest.writeLong(this.version);
            }

            public GiftInfo() {
            }

            /**
             * Reads the fields in the exact order writeToParcel writes them. Adding a field means
             * adding it at the same place in both methods.
             */
            protected GiftInfo(Parcel in) {
                this.current_uid = in.readString();
                this.game_status = in.readInt();
                this.icon = in.readString();
                this.name = in.readString();
                this.is_bomb = in.readInt();
                this.total_num = in.readInt();
                this.base_num = in.readInt();
                this.bomb_num = in.readInt();
                this.current_num = in.readInt();
                this.start_time = in.readLong();
                this.end_time = in.readLong();
                this.bomb_time = in.readInt();
                this.is_punish = in.readInt();
                this.res_dialog = in.readParcelable(ResDialog.class.getClassLoader());
                this.winner = in.readString();
                this.loser = in.readString();
                this.loser_amount = in.readLong();
                this.winner_amount = in.readLong();
                this.version = in.readLong();
            }

            public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
                @Override
                public GiftInfo createFromParcel(Parcel source) {
                    return new GiftInfo(source);
                }

                @Override
                public GiftInfo[] newArray(int size) {
                    return new GiftInfo[size];
                }
            };

            /**
             * Groups three PkAnchor entries, the winning anchor, the losing anchor and the winning
             * user. Each is written as a nested parcelable and read back in the same order.
             */
            public static class ResDialog implements Parcelable {
                public PkAnchor winner_anchor;
                public PkAnchor loser_anchor;
                public PkAnchor winner_user;

                @Override
                public String toString() {
                    return "ResDialog{" +
                            "winner_anchor=" + winner_anchor +
                            ", loser_anchor=" + loser_anchor +
                            ", winner_user=" + winner_user +
                            '}';
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeParcelable(this.winner_anchor, flags);
                    dest.writeParcelable(this.loser_anchor, flags);
                    dest.writeParcelable(this.winner_user, flags);
                }

                protected ResDialog(Parcel in) {
                    this.winner_anchor = in.readParcelable(PkAnchor.class.getClassLoader());
                    this.loser_anchor = in.readParcelable(PkAnchor.class.getClassLoader());
                    this.winner_user = in.readParcelable(PkAnchor.class.getClassLoader());
                }

                public static final Creator<ResDialog> CREATOR = new Creator<ResDialog>() {
                    @Override
                    public ResDialog createFromParcel(Parcel source) {
                        return new ResDialog(source);
                    }

                    @Override
                    public ResDialog[] newArray(int size) {
                        return new ResDialog[size];
                    }
                };

                /**
                 * One person in the result dialog. amount is kept as a string and is not converted
                 * anywhere in this class.
                 */
                public static class PkAnchor implements Parcelable {
                    public String uid;
                    public String nickname;
                    public String avatar;
                    public String amount;

                    @Override
                    public String toString() {
                        return "PkAnchor{" +
                                "uid='" + uid + '\'' +
                                ", nickname='" + nickname + '\'' +
                                ", avatar='" + avatar + '\'' +
                                ", amount=" + amount +
                                '}';
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.uid);
                        dest.writeString(this.nickname);
                        dest.writeString(this.avatar);
                        dest.writeString(this.amount);
                    }

                    /**
                     * Reads the four strings in the same order writeToParcel writes them.
                     */
                    protected PkAnchor(Parcel in) {
                        this.uid = in.readString();
                        this.nickname = in.readString();
                        this.avatar = in.readString();
                        this.amount = in.readString();
                    }

                    public static final Creator<PkAnchor> CREATOR = new Creator<PkAnchor>() {
                        @Override
                        public PkAnchor createFromParcel(Parcel source) {
                            return new PkAnchor(source);
                        }

                        @Override
                        public PkAnchor[] newArray(int size) {
                            return new PkAnchor[size];
                        }
                    };
                }
            }
        }

        /**
         * The "pkinfo" block of a message. Its liveid, sponsor and time_limit are plain strings,
         * and its context carries the topic and fast-start flag that the outer class prefers.
         */
        public static class PkInfoOutBean implements Parcelable {
            public String liveid;
            public String sponsor;
            public String time_limit;
            public ContextBean context;

            public PkInfoOutBean() {
            }

            /**
             * Returns "" only when context is null. A context whose topic was never set still
             * yields null.
             */
            public String getTopic() {
                return context != null ? context.getTopic() : "";
            }

            /**
             * False when there is no context. Otherwise it defers to ContextBean.isFastStart,
             * which needs fastStart == 1.
             */
            public boolean isFastStart() {
                return context != null && context.isFastStart();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.liveid);
                dest.writeString(this.sponsor);
                dest.writeString(this.time_limit);
                dest.writeParcelable(this.context, flags);
            }

            /**
             * Missing string keys become "". The context is replaced only when the key exists, and
             * any exception from JSONUtils propagates to the caller; the outer parse catches it.
             */
            public void parse(JSONObject jsonObject) throws InstantiationException, IllegalAccessException {
                this.liveid = jsonObject.optString("liveid");
                this.sponsor = jsonObject.optString("sponsor");
                this.time_limit = jsonObject.optString("time_limit");
                if (jsonObject.has("context")) {
                    this.context = JSONUtils.fromJson(ContextBean.class, jsonObject.optString("context"));
                }
            }

            /**
             * Reads the three strings and then the nested ContextBean, mirroring writeToParcel.
             */
            protected PkInfoOutBean(Parcel in) {
                this.liveid = in.readString();
                this.sponsor = in.readString();
                this.time_limit = in.readString();
                this.context = in.readParcelable(ContextBean.class.getClassLoader());
            }

            public static final Creator<PkInfoOutBean> CREATOR = new Creator<PkInfoOutBean>() {
                @Override
                public PkInfoOutBean createFromParcel(Parcel source) {
                    return new PkInfoOutBean(source);
                }

                @Override
                public PkInfoOutBean[] newArray(int size) {
                    return new PkInfoOutBean[size];
                }
            };
        }

        /**
         * One PK participant: uid, anchor info, room, link, score, position and supporter list.
         * selected and followed are also parcelled, so UI state survives a round trip.
         */
        public static class PkinfoBean implements Parcelable {
            private String uid;
            private AuchorBean auchorBean;
            private String liveid;
            private String linkid;
            private int score;
            private int no;
            public boolean selected;
            /**
             * Starts as true for every new instance, and the parcel constructor restores whatever
             * value was written.
             */
            public boolean followed = true;//是否关注状态
            private List<SupportersBean> supporters;

            public AuchorBean getAuchorBean() {
                return auchorBean;
            }

            /**
             * Converts the stored string on each call. A null or non-numeric linkid throws
             * NumberFormatException inside, which is printed, and the method returns 0. For
             * example, "12" gives 12 and "abc" gives 0.
             */
            public int getLinkid() {
                int result = 0;
                try {
                    result = Integer.parseInt(linkid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return result;
            }

            public String getLiveid() {
                return liveid;
            }

            public int getNo() {
                return no;
            }

            public int getScore() {
                return score;
            }

            public List<SupportersBean> getSupporters() {
                return supporters;
            }

            public String getUid() {
                return uid;
            }

            /**
             * Rejects a null or empty uid first, so a participant with an empty uid is never
             * matched. Otherwise it is a plain string equality check.
             */
            public boolean isSupportPlayer(String uid) {
                if (TextUtils.isEmpty(uid)) {
                    return false;
                }
                return TextUtils.equals(uid, this.uid);
            }


            public void setAuchorBean(AuchorBean auchorBean) {
                this.auchorBean = auchorBean;
            }

            public void setLinkid(String linkid) {
                this.linkid = linkid;
            }

            public void setLiveid(String liveid) {
                this.liveid = liveid;
            }

            public void setNo(int no) {
                this.no = no;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setSupporters(List<SupportersBean> supporters) {
                this.supporters = supporters;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.uid);
                dest.writeParcelable(this.auchorBean, flags);
                dest.writeString(this.liveid);
                dest.writeString(this.linkid);
                dest.writeInt(this.score);
                dest.writeInt(this.no);
                // writeTypedList pairs with createTypedArrayList in the constructor. A null
                // supporters list is written as absent and comes back as null.
                dest.writeTypedList(this.supporters);
                // The booleans are stored as one byte each, 1 or 0, and read back as "not zero".
                dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
                dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
            }

            public PkinfoBean() {
            }

            /**
             * Field order here must stay identical to writeToParcel: strings, anchor, strings,
             * ints, list, then the two flag bytes.
             */
            protected PkinfoBean(Parcel in) {
                this.uid = in.readString();
                this.auchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
                this.liveid = in.readString();
                this.linkid = in.readString();
                this.score = in.readInt();
                this.no = in.readInt();
                this.supporters = in.createTypedArrayList(SupportersBean.CREATOR);
                this.selected = in.readByte() != 0;
                this.followed = in.readByte() != 0;
            }

            public static final Creator<PkinfoBean> CREATOR = new Creator<PkinfoBean>() {
                @Override
                public PkinfoBean createFromParcel(Parcel source) {
                    return new PkinfoBean(source);
                }

                @Override
                public PkinfoBean[] newArray(int size) {
                    return new PkinfoBean[size];
                }
            };

            /**
             * One supporter of a participant. is_mvp travels through the parcel as a single byte,
             * the same as PkinfoBean's flags.
             */
            public static class SupportersBean implements Parcelable {
                private String uid;
                private String avatar;

                public boolean is_mvp;

                public String getAvatar() {
                    return avatar;
                }

                public String getUid() {
                    return uid;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setUid(String uid) {
                    this.uid = uid;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.uid);
                    dest.writeString(this.avatar);
                    dest.writeByte(this.is_mvp ? (byte) 1 : (byte) 0);
                }

                public SupportersBean() {
                }

                protected SupportersBean(Parcel in) {
                    this.uid = in.readString();
                    this.avatar = in.readString();
                    this.is_mvp = in.readByte() != 0;
                }

                public static final Creator<SupportersBean> CREATOR = new Creator<SupportersBean>() {
                    @Override
                    public SupportersBean createFromParcel(Parcel source) {
                        return new SupportersBean(source);
                    }

                    @Override
                    public SupportersBean[] newArray(int size) {
                        return new SupportersBean[size];
                    }
                };
            }
        }

    }

    /**
     * Same lookup as the no-argument getSupportPkinfoBean, but it takes the uid from the caller
     * instead of support_player. It returns null for a null uid or a missing context.
     */
    public ContextBean.PkinfoBean getSupportPkinfoBean(String uid) {
        return (context == null || uid == null) ? null : context.getSupportPkinfoBean(uid);
    }

    /**
     * Writes the inherited fields first and then this class's fields. The parcel constructor must
     * read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.version);
        dest.writeString(this.player);
        dest.writeParcelable(this.inviterInfo, flags);
        dest.writeString(this.pkid);
        dest.writeString(this.liveid);
        dest.writeString(this.sponsor);
        dest.writeString(this.time_limit);
        dest.writeString(this.is_official);
        dest.writeInt(this.winner);
        dest.writeInt(this.status);
        dest.writeInt(this.new_status);
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeParcelable(this.context, flags);
        dest.writeString(this.support_player);
        dest.writeLong(this.time);
        // award_amount_diff and punishEnd are not written, so an unparcelled copy has
        // award_amount_diff 0 and punishEnd false.
        dest.writeLong(this.punish_end_time);
        dest.writeParcelable(this.pkinfo, flags);
        dest.writeString(this.dialog);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LinkPkGetPkInfoBean() {
    }

    /**
     * super(in) must run first to consume BasePushMessage's fields. Each later read matches one
     * write in writeToParcel, position by position.
     */
    protected LinkPkGetPkInfoBean(Parcel in) {
        super(in);
        this.version = in.readLong();
        this.player = in.readString();
        this.inviterInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.pkid = in.readString();
        this.liveid = in.readString();
        this.sponsor = in.readString();
        this.time_limit = in.readString();
        this.is_official = in.readString();
        this.winner = in.readInt();
        this.status = in.readInt();
        this.new_status = in.readInt();
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.context = in.readParcelable(ContextBean.class.getClassLoader());
        this.support_player = in.readString();
        this.time = in.readLong();
        this.punish_end_time = in.readLong();
        this.pkinfo = in.readParcelable(ContextBean.PkInfoOutBean.class.getClassLoader());
        this.dialog = in.readString();
    }

    /**
     * Used by the platform to rebuild messages from a parcel through the protected constructor.
     */
    public static final Creator<LinkPkGetPkInfoBean> CREATOR = new Creator<LinkPkGetPkInfoBean>() {
        @Override
        public LinkPkGetPkInfoBean createFromParcel(Parcel source) {
            return new LinkPkGetPkInfoBean(source);
        }

        @Override
        public LinkPkGetPkInfoBean[] newArray(int size) {
            return new LinkPkGetPkInfoBean[size];
        }
    };
}
