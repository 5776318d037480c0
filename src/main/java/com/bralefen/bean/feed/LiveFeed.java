/*
 * Models one live-room entry in a feed. fromJSON takes the outer object, requires its "feed"
 * child, and hands both to the inherited parseJSON; parseSubJSON fills the live-specific fields
 * from that child, plus relay, setting, isSimpleUI and pkStatus from the outer object. Yes/no
 * attributes are packed into the bit mask server_st, which the flag getters test through support
 * and createFeedJSON turns back into keys. The same state travels through a Parcel via
 * writeToParcel and the Parcel constructor, whose read order mirrors the write order, and
 * cloneFeed makes a field-by-field shallow copy.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.link.LinkBean;
import com.bralefen.bean.wallet.Point;
import com.bralefen.kmusic.bean.control.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFeed extends BaseFocusFeed {

    /**
     * Bit values for server_st, each a distinct power of two, so any set of flags fits in one int;
     * e.g. a VR game room holds 1 | 64 = 65. The highest, 2048, is bit 11.
     */
    private static final int IS_VR = 1;
    private static final int IS_PRIVACY = 2;
    private static final int IS_FACEU = 4;
    private static final int IS_INTERACTIVE = 8;
    private static final int ALL_LINK = 16;
    private static final int IS_SONG = 32;
    private static final int IS_GAME = 64;
    private static final int IS_OUTDOORS = 128;
    /**
     * Filled from the key share_redpacket_v2, not share_redpacket.
     */
    private static final int SHARE_REDPACKET = 256;
    private static final int PAUSED = 512;
    private static final int PR_LAYOUT = 1024;
    private static final int IS_PARTY_ROOM = 2048;

    /**
     * pr_type must equal one of these exactly, case included, for isGroupPartyRoom to hold.
     */
    public static final String GROUP_PARTYROOM_DRAW = "draw";
    public static final String GROUP_PARTYROOM_NORMAL = "normal";
    public static final String GROUP_PARTYROOM_WHOSPY = "whospy";

    /**
     * Starts as a non-public room with no flags set; type 1 differs from the -2 that PublishFeed
     * sets.
     */
    public LiveFeed() {
        isPRoom = false;
        server_st = 0;
        type = 1;
    }

    /**
     * Name card read from the outer JSON's pkStatus object; LiveFeed.writeToParcel does not write
     * it, so it comes back null after a parcel trip.
     */
    public static class PkStatus implements Parcelable {

        String uid;
        String nickname;
        String avatar;

        public PkStatus() {
        }

        /**
         * Returns null for a null object; missing keys become empty strings because optString
         * falls back to "" rather than null.
         */
        public static PkStatus fromJSON(JSONObject json) {
            if (json == null) {
                return null;
            }
            PkStatus p = new PkStatus();
            p.uid = json.optString("uid");
            p.nickname = json.optString("nickname");
            p.avatar = json.optString("avatar");
            return p;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor below, which reads uid, nickname
            // and avatar in turn.
            dest.writeString(this.uid);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
        }

        protected PkStatus(Parcel in) {
            this.uid = in.readString();
            this.nickname = in.readString();
            this.avatar = in.readString();
        }

        public static final Creator<PkStatus> CREATOR = new Creator<PkStatus>() {
            @Override
            public PkStatus createFromParcel(Parcel source) {
                return new PkStatus(source);
            }

            @Override
            public PkStatus[] newArray(int size) {
                return new PkStatus[size];
            }
        };
    }
    /**
     * True when publicroominfo parsed or publicroom is non-empty; parseSubJSON only ever sets it
     * to true, so it stays false from the constructor when neither is present.
     */
    public boolean isPRoom;
    public int server_st; //用二进制的方式表示属性
    public String device;
    public String network;
    public String corner_text;
    private int inviteType;
    private boolean fromInvite;
    private boolean isCallbackDone;
    private String callback;
    private String sn;
    private String sn_ext;
    public String is_flow_card;
    public LinkBean link;
    /** Set by the server for rooms that must not play inside a list. */
    public boolean prohibit_play_in_list;
    public Point point;
    public int special_room;
    /**
     * Starts at 4, which passes every feature_level gate below, but parseSubJSON overwrites it
     * with optInt, giving 0 when the key is absent and so failing all of them.
     */
    public int feature_level = 4;
    public RenqiRedPacketInfo share_redpacket_info;
    public PrivacyInfo privacy_info;
    public int positionInList;
    public boolean isRedPacket;
    public boolean hasRedPacket;
    public int replay_status;
    public @Ignore
    Relay relay;
    /**
     * Same source and handling as relay.
     */
    public @Ignore
    Setting setting;
    public PRoomBean publicroominfo;
    public boolean isSimpleUI;
    public String pkId;
    public PkStatus pkStatus;
    public String publicroom;

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject content) {
        // content is the "feed" child; absent string keys read as "" and absent ints as 0.
        device = content.optString("device");
        network = content.optString("network");

        sn = content.optString("sn");

        sn_ext = content.optString("sn_ext");
        special_room = content.optInt("special_room");
        feature_level = content.optInt("feature_level");
        // Replaces server_st outright, so a flag set earlier, such as through setPause, is lost on
        // a reparse.
        server_st = parseStr2Bit(content);

        // Each nested fromJSON receives optJSONObject's result, which is null when the key is
        // missing or is not an object.
        link = LinkBean.fromJSON(content.optJSONObject("link"));
        prohibit_play_in_list = content.optBoolean("prohibit_play_in_list");
        point = Point.fromJSON(content.optJSONObject("point"));
        share_redpacket_info = RenqiRedPacketInfo.fromJSON(content.optJSONObject("share_redpacket_info"));
        privacy_info = PrivacyInfo.fromJSON(content.optJSONObject("privacy_info"));
        replay_status = content.optInt("replay_status");
        // relay, setting, isSimpleUI and pkStatus come from json, the outer object, not from
        // content.
        relay = Relay.fromJSON(json.optJSONObject("relay"));
        setting = Setting.fromJSON(json.optJSONObject("setting"));
        corner_text = content.optString("corner_text");
        is_flow_card = content.optString("is_flow_card");
        publicroominfo = PRoomBean.fromJSON(content.optJSONObject("publicroominfo"));
        publicroom = content.optString("publicroom");
        // Example: publicroominfo without a prid comes back null from PRoomBean.fromJSON, so only
        // a non-empty publicroom string would then mark this a public room.
        if (publicroominfo != null || !TextUtils.isEmpty(publicroom)) {
            isPRoom = true;
        }
        isSimpleUI = json.optBoolean("isSimpleUI");
        pkStatus = PkStatus.fromJSON(json.optJSONObject("pkStatus"));
    }

    /**
     * Builds the mask by OR-ing one bit per key. The first ten keys count only when their string
     * equals "Y" ignoring case ("y" works, "yes" or "true" do not); pr_layout and is_party_room
     * are JSON booleans instead. Example: is_vr "y", is_game "Y", is_party_room true gives 1 | 64
     * | 2048 = 2113.
     */
    private static int parseStr2Bit(JSONObject json) {
        int result = 0;
        if ("Y".equalsIgnoreCase(json.optString("is_vr"))) {
            result |= IS_VR;
        }

        if ("Y".equalsIgnoreCase(json.optString("is_privacy"))) {
            result |= IS_PRIVACY;
        }

        if ("Y".equalsIgnoreCase(json.optString("is_faceu"))) {
            result |= IS_FACEU;
        }

        if ("Y".equalsIgnoreCase(json.optString("is_interactive"))) {
            result |= IS_INTERACTIVE;
        }

        if ("Y".equalsIgnoreCase(json.optString("all_link"))) {
            result |= ALL_LINK;
        }

        if ("Y".equalsIgnoreCase(json.optString("is_song"))) {
            result |= IS_SONG;
        }

        if ("Y".equalsIgnoreCase(json.optString("is_game"))) {
            result |= IS_GAME;
        }

        if ("Y".equalsIgnoreCase(json.optString("is_outdoors"))) {
            result |= IS_OUTDOORS;
        }

        if ("Y".equalsIgnoreCase(json.optString("share_redpacket_v2"))) {
            result |= SHARE_REDPACKET;
        }

        if ("Y".equalsIgnoreCase(json.optString("paused"))) {
            result |= PAUSED;
        }

        // optBoolean also accepts the strings "true" or "false" and gives false when the key is
        // absent.
        if(json.optBoolean("pr_layout", false)){
            result |= PR_LAYOUT;
        }

        if(json.optBoolean("is_party_room", false)){
            result |= IS_PARTY_ROOM;
        }

        return result;
    }

    @Override
    public String getListId() {
        return relateid;
    }

    public boolean isVR() {
        return support(IS_VR);
    }

    public boolean isPrivacy() {
        return support(IS_PRIVACY);
    }

    public boolean isFaceU() {
        return support(IS_FACEU);
    }

    public boolean isInteractive() {
        return support(IS_INTERACTIVE);
    }

    public boolean isSong() {
        return support(IS_SONG);
    }

    public boolean isGame() {
        return support(IS_GAME);
    }

    public boolean isOutdoors() {
        return support(IS_OUTDOORS);
    }

    /**
     * 是否支持红包
     */
    public boolean hasShareRedpacket() {
        return support(SHARE_REDPACKET);
    }

    public boolean allLink() {
        return support(ALL_LINK);
    }

    public boolean isPRLayout() {
        return support(PR_LAYOUT);
    }

    public boolean isPartyRoom() {
        return support(IS_PARTY_ROOM);
    }

    /**
     * Needs both the party-room bit and a pr_type equal to one of the three GROUP_PARTYROOM
     * values; TextUtils.equals treats a null pr_type as a mismatch rather than throwing.
     */
    public boolean isGroupPartyRoom() {
        return isPartyRoom() && (isGroupPartyRoomNormal() || isGroupPartyRoomDraw() || isGroupPartyRoomWhospy());
    }

    public boolean isGroupPartyRoomDraw() {
        return TextUtils.equals(GROUP_PARTYROOM_DRAW, pr_type);
    }

    public boolean isGroupPartyRoomNormal() {
        return TextUtils.equals(GROUP_PARTYROOM_NORMAL, pr_type);
    }

    public boolean isGroupPartyRoomWhospy() {
        return TextUtils.equals(GROUP_PARTYROOM_WHOSPY, pr_type);
    }

    /**
     * Prefers sn_ext and falls back to sn when sn_ext is null or empty; getMixSn uses the opposite
     * order.
     */
    public String getSn() {
        if (!TextUtils.isEmpty(sn_ext)) {
            return sn_ext;
        } else {
            return sn;
        }
    }

    /**
     * Writes only sn_ext, so afterwards getSn returns newSn while getMixSn still returns the
     * parsed sn if that was non-empty; passing null or "" makes getSn fall back to sn.
     */
    public void setSn(String newSn) {
        sn_ext = newSn;
    }

    public String getMixSn() {
        if (!TextUtils.isEmpty(sn)) {
            return sn;
        } else {
            return sn_ext;
        }
    }

    /**
     * Zero means no flag bit is set, e.g. a feed whose flag keys were all absent or not "Y" or
     * true.
     */
    public boolean isServerStValid() {
        return server_st != 0;
    }

    /**
     * Tests that every bit of specifyType is present; with the single-bit constants used here that
     * is just whether that one bit is on, e.g. 65 & 64 == 64, so a mask of 65 is a game room.
     */
    private boolean support(int specifyType) {
        return (server_st & specifyType) == specifyType;
    }

    /**
     * Returns null when json is null or lacks a "feed" object, so callers get either null or a
     * parsed feed.
     */
    public static LiveFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONObject content = json.optJSONObject("feed");
        if (content == null) {
            return null;
        }

        LiveFeed feed = new LiveFeed();
        feed.parseJSON(json, content);
        return feed;
    }

    /**
     * Copies field by field into a new LiveFeed. Object fields such as link, point, relay, setting
     * and publicroominfo are shared with the original, not copied. Fields absent from this list,
     * e.g. pkStatus, callback and isCallbackDone, stay at the new object's defaults.
     */
    public LiveFeed cloneFeed() {
        LiveFeed f = new LiveFeed();
        f.type = type;
        f.relateid = relateid;
        f.prohibit_play_in_list = prohibit_play_in_list;
        f.creatime = creatime;
        f.author = author;
        f.lat = lat;
        f.lng = lng;
        f.show_type = show_type;
        f.distance = distance;
        f.title = title;
        f.image = image;
        f.praises = praises;
        f.watches = watches;
        f.current_heat = current_heat;
        f.reposts = reposts;
        f.replies = replies;
        f.favorited = favorited;
        f.publishtime = publishtime;
        f.location = location;
        f.width = width;
        f.height = height;
        f.ss_width = ss_width;
        f.ss_height = ss_height;
        f.labels = labels;
        f.sign = sign;
        f.live_cate = live_cate;
        f.cate_icon = cate_icon;
        f.recommend = recommend;
        f.school = school;
        f.pointType = pointType;
        f.showDistance = showDistance;
        f.is_hide = is_hide;
        f.sn = sn;
        f.sn_ext = sn_ext;
        f.server_st = server_st;
        f.device = device;
        f.network = network;
        f.special_room = special_room;
        f.feature_level = feature_level;
        f.corner_text = corner_text;
        f.corner_big = corner_big;
        f.corner_small = corner_small;
        f.corner_full = corner_full;
        f.corner_full_big = corner_full_big;
        f.extra_tag = extra_tag;
        f.link = link;
        f.point = point;
        f.share_redpacket_info = share_redpacket_info;
        f.isRedPacket = isRedPacket;
        f.positionInList = positionInList;
        f.privacy_info = privacy_info;
        f.setting = setting;
        f.relay = relay;
        f.publicroominfo = publicroominfo;
        f.replay_status = replay_status;
        f.tjdot = tjdot;
        f.is_flow_card = is_flow_card;
        f.isSimpleUI = isSimpleUI;
        f.isPRoom = isPRoom;
        f.publicroom = publicroom;
        return f;
    }

    @Override
    public JSONObject toJSON() {
        // Adds relay and setting to the outer object built by the parent; on a JSONException the
        // error is printed and the partly filled object is still returned.
        JSONObject json = super.toJSON();
        try {
            if (relay != null) {
                json.put("relay", JSONUtils.toJson(relay));
            }
            if (setting != null) {
                json.put("setting", JSONUtils.toJson(setting));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    protected JSONObject createFeedJSON() {
        // Mirrors parseStr2Bit: each set flag is written back under the same key, "Y" for string
        // flags and true for pr_layout and is_party_room. Clear flags are left out, which
        // parseStr2Bit reads as off, so the mask survives a round trip.
        JSONObject json = super.createFeedJSON();
        try {
            json.put("device", device);
            json.put("network", network);
            json.put("sn", sn);
            json.put("sn_ext", sn_ext);
            json.put("special_room", special_room);
            json.put("feature_level", feature_level);
            if (isPrivacy()) {
                json.put("is_privacy", "Y");
            }
            if (isVR()) {
                json.put("is_vr", "Y");
            }
            if (isFaceU()) {
                json.put("is_faceu", "Y");
            }
            if (isInteractive()) {
                json.put("is_interactive", "Y");
            }
            if (allLink()) {
                json.put("all_link", "Y");
            }
            if (isSong()) {
                json.put("is_song", "Y");
            }
            if (isGame()) {
                json.put("is_game", "Y");
            }
            if (isOutdoors()) {
                json.put("is_outdoors", "Y");
            }
            if (hasShareRedpacket()) {
                json.put("share_redpacket_v2", "Y");
            }

            if (isPaused()) {
                json.put("paused", "Y");
            }

            if(isPRLayout()){
                json.put("pr_layout", true);
            }

            if(isPartyRoom()){
                json.put("is_party_room", true);
            }

            // Nested beans are serialised with JSONUtils.toJson and skipped when null.
            if (link != null) {
                json.put("link", JSONUtils.toJson(link));
            }
            if (point != null) {
                json.put("point", JSONUtils.toJson(point));
            }
            if (share_redpacket_info != null) {
                json.put("share_redpacket_info", JSONUtils.toJson(share_redpacket_info));
            }
            if (privacy_info != null) {
                json.put("privacy_info", JSONUtils.toJson(privacy_info));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public boolean isPaused() {
        return support(PAUSED);
    }

    /**
     * Sets or clears the PAUSED bit in place. 0xfdff is 0xffff without 0x200 (512), so e.g. 1536 &
     * 0xfdff = 1024; it also clears bits 16 and up, which none of the flag constants use.
     */
    public void setPause(boolean s) {
        if (s) {
            server_st |= PAUSED;
        } else {
            server_st &= 0xfdff;
        }
    }

    /**
     * Only the exact value 1 counts; 2 or -1 return false.
     */
    public boolean isSpecial() {
        return special_room == 1;
    }

    /**
     * The feature_level checks form a ladder: 1 enables this, 2 adds 3D gifts, 3 adds virtual
     * gifts, 4 and above adds watching render; 0 or a negative value enables none.
     */
    public boolean isSupportTuyaGift() {
        return feature_level > 0;
    }

    /**
     * feature_level > 1 support 3D gift
     *
     * @return 是否支持
     */
    public boolean isSupport3DGift() {
        return feature_level > 1;
    }

    public boolean isSupportVirtualGift(){
        return feature_level > 2;
    }

    public boolean isWatchingRender(){
        return feature_level > 3;
    }

    public String getCallback() {
        return callback;
    }

    /**
     * callback and isCallbackDone are plain holders that parsing never sets; they survive a parcel
     * trip but not cloneFeed.
     */
    public boolean isCallbackDone() {
        return isCallbackDone;
    }

    public void setCallbackDone(boolean callbackDone) {
        isCallbackDone = callbackDone;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    @Deprecated
    public int getInviteType() {
        return inviteType;
    }

    @Deprecated
    public boolean isFromInvite() {
        return fromInvite;
    }

    @Deprecated
    public void setFromInvite(boolean fromInvite) {
        this.fromInvite = fromInvite;
    }

    @Deprecated
    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent's fields first, then these in a fixed order that the Parcel
        // constructor reads back one for one; adding, removing or reordering an entry here without
        // the same change there shifts every later read. Booleans go as single bytes, 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeString(this.device);
        dest.writeString(this.network);
        dest.writeString(this.sn);
        dest.writeString(this.sn_ext);
        dest.writeParcelable(this.link, flags);
        dest.writeParcelable(this.point, flags);
        dest.writeInt(this.special_room);
        dest.writeInt(this.feature_level);
        dest.writeParcelable(this.share_redpacket_info, flags);
        dest.writeParcelable(this.privacy_info, flags);
        dest.writeInt(this.positionInList);
        dest.writeByte(this.isRedPacket ? (byte) 1 : (byte) 0);
        dest.writeInt(this.server_st);
        dest.writeParcelable(this.setting, flags);
        dest.writeParcelable(this.relay, flags);
        dest.writeParcelable(this.publicroominfo, flags);
        dest.writeInt(this.replay_status);
        dest.writeString(this.corner_text);
        dest.writeString(this.tjdot);
        dest.writeString(this.is_flow_card);
        dest.writeByte(this.isSimpleUI ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPRoom ? (byte) 1 : (byte) 0);
        dest.writeString(this.publicroom);
        dest.writeString(this.callback);
        dest.writeByte(this.isCallbackDone ? (byte) 1 : (byte) 0);
    }

    /**
     * Restores fields in writeToParcel's exact order; relateId is the int CREATOR already took off
     * the front of the parcel, passed on to the parent constructor. Fields never written, such as
     * pkStatus, prohibit_play_in_list and pkId, keep their defaults.
     */
    protected LiveFeed(Parcel in, int relateId) {
        super(in, relateId);
        isPRoom = false;
        server_st = 0;
        this.device = in.readString();
        this.network = in.readString();
        this.sn = in.readString();
        this.sn_ext = in.readString();
        // Each nested Parcelable is read with its own class's loader; a null written by
        // writeParcelable comes back as null.
        this.link = in.readParcelable(LinkBean.class.getClassLoader());
        this.point = in.readParcelable(Point.class.getClassLoader());
        this.special_room = in.readInt();
        // Replaces the field initialiser's default of 4 with whatever was written.
        this.feature_level = in.readInt();
        this.share_redpacket_info = in.readParcelable(RenqiRedPacketInfo.class.getClassLoader());
        this.privacy_info = in.readParcelable(PrivacyInfo.class.getClassLoader());
        this.positionInList = in.readInt();
        this.isRedPacket = in.readByte() != 0;
        this.server_st = in.readInt();
        this.setting = in.readParcelable(Setting.class.getClassLoader());
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.publicroominfo = in.readParcelable(PRoomBean.class.getClassLoader());
        this.replay_status = in.readInt();
        this.corner_text = in.readString();
        this.tjdot = in.readString();
        this.is_flow_card = in.readString();
        this.isSimpleUI = in.readByte() != 0;
        this.isPRoom = in.readByte() != 0;
        this.publicroom = in.readString();
        this.callback = in.readString();
        this.isCallbackDone = in.readByte() != 0;
    }

    public static final Creator<LiveFeed> CREATOR = new Creator<LiveFeed>() {
        @Override
        public LiveFeed createFromParcel(Parcel source) {
            // Reads the leading int before any other field and hands it to the constructor as
            // relateId.
            return new LiveFeed(source, source.readInt());
        }

        @Override
        public LiveFeed[] newArray(int size) {
            return new LiveFeed[size];
        }
    };

}
