/*
 * Holds the display, effect and sending-rule flags of one gift as public fields and converts them
 * into other forms. The boolean checks treat an int flag as set only when it equals 1 and a string
 * flag only when it equals "1". isActivityGift instead needs a non-empty activity_gift, and
 * business_id is compared against fixed codes. toJSON writes a subset of the fields into a
 * JSONObject, and toPropertyBean copies a subset into a GiftPropertyBean with a nested
 * GiftPropertyAndroid. writeToParcel and the Parcel constructor move fields across Android parcels
 * in one fixed order that both must share.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPropertyModel implements Parcelable {
    /**
     * 投票剩余投票时间
     */
    public int vote_freeze_seconds = 30;
    /**
     * 投票分数
     */
    public long vote_score;
    public String gift_desc;
    public String gift_desc_url;
    public String desc;
    public String desctop;
    public String packname;
    public String screenshottime;
    public String gPGiftId;
    public int graffitiGift;
    public int effectPngGift;
    public int effectWebmGift;
    public int effectH264Gift;
    public int effect3DGift;
    public int effectVirtualGift;
    public int effectVirtualGiftPublic;
    public int no_buff;
    public int repeatGift;
    public int effectGift;
    public int faceuGift;
    public int interactiveGift;
    public String isVibrate;
    public String giftIdentity;
    public String pic;
    public String faceuRepeatNum;
    public int level;
    public String buff_type;
    public float buff_ratio;
    public int buff_time;
    public BuffRoomEffectBean buff_room_effect;
    public GiftEffectModel buff_effect;
    public String level_icon;
    public String descexp;
    public int privilege;
    public int isWorldGift;
    public String worldIcon;
    public String worldDesc;
    public int is_new;
    public int isBingRepeat;
    public GiftEffectModel preview;
    public String tagImage;
    public int ktvGift;
    public int is_new_guard;
    public int new_guard_life;
    public int new_guard_level;
    public int guard_show_space;
    public int is_user_image;
    //骑士团开始
    public String is_knight_club;
    public String knight_club_level;
    //老爷团
    public String is_boss_club;
    public String bind_gift_id;//绑定礼物的gift_id
    //骑士团结束

    public GiftEffectModel new_guard_preview_v2;
    public String new_guard_action;
    public String activity_gift;
    public String click_toast;
    public String activity_skip_toast;
    public String not_support_toast;
    public int coolingTime;
    public String coolingToast;
    public List<GiftEffectModel> effect;
    public List<GiftEffectModel> effectWebm;
    public List<GiftEffectModel> effectH264;
    public int gift_tips;
    public String keep_toast;
    public String keep_gift_schema;
    public boolean isYearGift;
    // 免费礼物是否可用数量
    public long free_num;
    //后台设置的主播等级不能送礼物的信息start---
    private String anchor_privilege;
    /**
     * Exclusive upper bound checked by isWelfareAllowAuchorLevel, and only while anchor_privilege
     * is "1".
     */
    private int anchor_max_level;
    private String calc_welfare_number;
    //后台设置的主播等级不能送礼物的信息end-----
    // 星座信息，命理模块
    public String astro;
    /**
     * Defaults to -1 rather than 0 for a new instance; parceling carries the real value across.
     */
    public int noble_id = -1;

    //付费的礼物
    public long charge_amount;
    public int need_charge;//需要充值礼物

    public int is_tuhao;
    public int tuhao_level;

    public int labalGift;

    public String getActivityId() {
        return activity_gift;
    }

    public String getActivitySkipToast() {
        return activity_skip_toast;
    }

    public long getChargeGiftAmount() {
        return charge_amount;
    }

    public String getClickToast() {
        return click_toast;
    }

    public String getCoolingToast() {
        return coolingToast;
    }

    public String getNotSupportToast() { return not_support_toast; }

    public String getTag() {
        return tagImage;
    }

    public int getTuhaoGiftLevel() {
        return tuhao_level;
    }

    public boolean is3DGift() {
        return effect3DGift == 1;
    }

    public boolean isActivityGift() {
        // TextUtils.isEmpty treats null and "" alike, so an absent activity id means the gift is
        // not an activity gift.
        return !TextUtils.isEmpty(activity_gift);
    }

    public boolean isBingRepeat() {
        return isBingRepeat == 1;
    }

    //是否是老爷团专属礼物
    public boolean isBossClubGift() {
        // TextUtils.equals is null-safe, so a null is_boss_club simply yields false instead of
        // throwing.
        return TextUtils.equals("1", is_boss_club);
    }

    /**
     * 是否计算送礼福利
     * @return
     */
    public boolean isCalcWelfareNumber() {
        // Null or any value other than exactly "1", for example "0" or "true", gives false.
        if (TextUtils.equals(calc_welfare_number, "1")) {
            return true;
        }
        return false;
    }

    //是否是家族专属礼物
    public boolean isClubGift() {
        return is_club == 1;
    }

    public boolean isEffectGift() {
        // True if any one of the eight effect flags equals 1. repeatGift, interactiveGift and
        // graffitiGift play no part, so a graffiti-only gift is not an effect gift here.
        return effectPngGift == 1 || effectGift == 1 || faceuGift == 1 ||
                effectWebmGift == 1 || effectH264Gift == 1 || effect3DGift == 1 ||
                effectVirtualGift == 1 || effectVirtualGiftPublic == 1;
    }

    //是否是体验红包
    public boolean isExpRedPacket() {
        return TextUtils.equals(is_exp_red_packet, "1");
    }

    public boolean isFaceU() {
        return faceuGift == 1;
    }

    //是否是游戏礼物
    public boolean isGameGift() {
        // business_id holds a single code, so at most one of the game, lucky bag, title and
        // no-penalty checks is true for a given gift.
        return business_id == 6;
    }

    public boolean isGuard() {
        return is_new_guard == 1;
    }

    public boolean isH264Gift() {
        return effectH264Gift == 1;
    }

    public boolean isInteractive() {
        return interactiveGift == 1;
    }

    public boolean isKTVGift() {
        return ktvGift == 1;
    }

    public boolean isKnightClbGift() {
        // The isEmpty guard keeps equals from being called on null, so this behaves like a
        // null-safe comparison with "1".
        return !TextUtils.isEmpty(is_knight_club) && is_knight_club.equals("1");
    }

    public boolean isLabalGift() {
        return labalGift == 1;
    }

    //是否是福袋礼物
    public boolean isLuckyBagGift() {
        return business_id == 1;
    }

    public boolean isNeedChargeGift() {
        return need_charge == 1;
    }

    public boolean isNewGift() {
        return is_new == 1;
    }

    public boolean isPngGift() {
        return effectPngGift == 1;
    }

    public boolean isPrivilegeGift() {
        return privilege == 1;
    }

    public boolean isShowGiftTips() {
        return gift_tips == 1;
    }

    //是否是头衔礼物
    public boolean isTitleGift() {
        return business_id == 2;
    }

    public boolean isTuhaoGift() {
        return is_tuhao == 1;
    }

    public boolean isTuyaGift() {
        return graffitiGift == 1;
    }

    //是否是不加罚礼物
    public boolean isUnPenaltyGift() {
        return business_id == 4;
    }

    public boolean isVirtualGift() {
        // Either virtual flag is enough, so a gift with only effectVirtualGiftPublic set to 1
        // still counts as virtual.
        return effectVirtualGift == 1 || effectVirtualGiftPublic == 1;
    }

    public boolean isWebmGift() {
        return effectWebmGift == 1;
    }

    /**
     * 不能送某等级主播礼物
     * @param level
     * @return
     */
    public boolean isWelfareAllowAuchorLevel(int level) {
        // When anchor_privilege is not "1", every anchor level passes. Otherwise the level must be
        // strictly below anchor_max_level: with anchor_max_level 10, level 9 passes and level 10
        // fails. The parameter shadows the level field, so the gift's own level plays no part.
        if (TextUtils.equals(anchor_privilege, "1")) {
            return level < anchor_max_level ? true : false;
        }
        return true;
    }

    public boolean isWorldGift() {
        return isWorldGift == 1;
    }

    /**
     * Builds a new JSONObject whose keys match the field names. A JSONException from any put stops
     * the filling at that point, and the partly filled object is still returned instead of null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("screenshottime", screenshottime);
            json.put("effectPngGift", effectPngGift);
            json.put("effectWebmGift", effectWebmGift);
            json.put("effectH264Gift", effectH264Gift);
            json.put("effect3DGift", effect3DGift);
            json.put("repeatGift", repeatGift);
            json.put("effectGift", effectGift);
            json.put("faceuGift", faceuGift);
            json.put("isVibrate", isVibrate);
            json.put("giftIdentity", giftIdentity);
            json.put("desc", desc);
            json.put("desctop", desctop);
            json.put("pic", pic);
            json.put("level", level);
            json.put("privilege", privilege);
            json.put("isWorldGift", isWorldGift);
            json.put("worldIcon", worldIcon);
            json.put("worldDesc", worldDesc);
            json.put("is_new", is_new);
            // preview is serialized through its own toJson. With org.json, putting a null value
            // removes the key, so a null preview, like any null string field, leaves no entry at
            // all.
            json.put("preview", preview == null ? null : preview.toJson());
            json.put("tagImage", tagImage);
            json.put("isBingRepeat", isBingRepeat);
            json.put("is_new_guard", is_new_guard);
            json.put("new_guard_life", new_guard_life);
            json.put("new_guard_level", new_guard_level);
            json.put("guard_show_space", guard_show_space);
            json.put("is_user_image", is_user_image);
            json.put("activity_gift", activity_gift);
            json.put("new_guard_action", new_guard_action);
            json.put("click_toast", click_toast);
            json.put("activity_skip_toast", activity_skip_toast);
            json.put("gift_tips", gift_tips);
            json.put("buff_type", buff_type);
            // The float widens to double; a NaN or infinite ratio makes put throw JSONException,
            // which skips every key after this one.
            json.put("buff_ratio", buff_ratio);
            json.put("buff_time", buff_time);
            // The inner try lets a failed JSONUtils conversion of buff_room_effect drop only that
            // key while the remaining puts still run.
            try {
                json.put("buff_room_effect", JSONUtils.toJson(buff_room_effect));
            } catch (Exception e) {
            }
            json.put("no_buff", no_buff);
            json.put("is_knight_club", is_knight_club);
            json.put("knight_club_level", knight_club_level);
            json.put("is_boss_club", is_boss_club);
            json.put("is_exp_red_packet", is_exp_red_packet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies selected fields into a new GiftPropertyBean, and copies the Android-specific ones
     * into a fresh GiftPropertyAndroid. Object fields such as preview and buff_room_effect are
     * assigned by reference, so the bean and this model share those instances.
     */
    public GiftPropertyBean toPropertyBean() {
        GiftPropertyBean property = new GiftPropertyBean();
        property.repeatGift = repeatGift;
        property.effectGift = effectGift;
        property.effectPngGift = effectPngGift;
        property.isYearGift = isYearGift;
        property.desctop = desctop;
        property.packname = packname;
        property.level = level;
        property.privilege = privilege;
        property.level_icon = level_icon;
        property.desc = desc;
        property.descexp = descexp;
        // The nested object is created before any of its fields are set, so the assignments below
        // never dereference null.
        property.property_android = new GiftPropertyAndroid();
        property.property_android.desc = desc;
        property.property_android.desctop = desctop;
        property.property_android.screenshottime = screenshottime;
        property.property_android.graffitiGift = graffitiGift;
        property.property_android.effectGift = effectGift;
        property.property_android.effectPngGift = effectPngGift;
        property.property_android.effectWebmGift = effectWebmGift;
        property.property_android.effectH264Gift = effectH264Gift;
        property.property_android.effect3DGift = effect3DGift;
        property.property_android.faceuGift = faceuGift;
        property.property_android.interactiveGift = interactiveGift;
        property.property_android.faceuRepeatNum = faceuRepeatNum;
        property.property_android.isVibrate = isVibrate;
        property.property_android.giftIdentity = giftIdentity;
        property.property_android.pic = pic;
        property.property_android.level = level;
        property.property_android.privilege = privilege;
        property.property_android.worldDesc = worldDesc;
        property.property_android.worldIcon = worldIcon;
        property.property_android.isWorldGift = isWorldGift;
        property.property_android.is_new = is_new;
        property.property_android.isBingRepeat = isBingRepeat;
        property.property_android.preview = preview;
        property.property_android.tagImage = tagImage;
        property.property_android.ktvGift = ktvGift;
        property.property_android.is_new_guard = is_new_guard;
        property.property_android.new_guard_life = new_guard_life;
        property.property_android.new_guard_level = new_guard_level;
        property.property_android.guard_show_space = guard_show_space;
        property.property_android.is_user_image = is_user_image;
        property.property_android.activity_gift = activity_gift;
        property.property_android.new_guard_action = new_guard_action;
        property.property_android.click_toast = click_toast;
        property.property_android.activity_skip_toast = activity_skip_toast;
        property.gift_tips = gift_tips;
        property.buff_ratio = buff_ratio;
        property.buff_time = buff_time;
        property.buff_room_effect = buff_room_effect;
        property.buff_type = buff_type;
        property.no_buff = no_buff;
        return property;
    }

    @Override
    public String toString() {
        // Includes the private anchor and welfare fields, which have no getters, so logging this
        // string is one way to see their values.
        return "GiftPropertyModel{" +
                "vote_freeze_seconds=" + vote_freeze_seconds +
                ", vote_score=" + vote_score +
                ", gift_desc='" + gift_desc + '\'' +
                ", gift_desc_url='" + gift_desc_url + '\'' +
                ", desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", packname='" + packname + '\'' +
                ", screenshottime='" + screenshottime + '\'' +
                ", gPGiftId='" + gPGiftId + '\'' +
                ", graffitiGift=" + graffitiGift +
                ", effectPngGift=" + effectPngGift +
                ", effectWebmGift=" + effectWebmGift +
                ", effectH264Gift=" + effectH264Gift +
                ", effect3DGift=" + effect3DGift +
                ", effectVirtualGift=" + effectVirtualGift +
                ", effectVirtualGiftPublic=" + effectVirtualGiftPublic +
                ", no_buff=" + no_buff +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", interactiveGift=" + interactiveGift +
                ", isVibrate='" + isVibrate + '\'' +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", faceuRepeatNum='" + faceuRepeatNum + '\'' +
                ", level=" + level +
                ", buff_type='" + buff_type + '\'' +
                ", buff_ratio=" + buff_ratio +
                ", buff_time=" + buff_time +
                ", buff_room_effect=" + buff_room_effect +
                ", buff_effect=" + buff_effect +
                ", level_icon='" + level_icon + '\'' +
                ", descexp='" + descexp + '\'' +
                ", privilege=" + privilege +
                ", isWorldGift=" + isWorldGift +
                ", worldIcon='" + worldIcon + '\'' +
                ", worldDesc='" + worldDesc + '\'' +
                ", is_new=" + is_new +
                ", isBingRepeat=" + isBingRepeat +
                ", preview=" + preview +
                ", tagImage='" + tagImage + '\'' +
                ", keep_toast='" + keep_toast + '\'' +
                ", keep_gift_schema='" + keep_gift_schema + '\'' +
                ", ktvGift=" + ktvGift +
                ", is_new_guard=" + is_new_guard +
                ", new_guard_life=" + new_guard_life +
                ", new_guard_level=" + new_guard_level +
                ", guard_show_space=" + guard_show_space +
                ", is_user_image=" + is_user_image +
                ", new_guard_preview_v2=" + new_guard_preview_v2 +
                ", new_guard_action='" + new_guard_action + '\'' +
                ", activity_gift='" + activity_gift + '\'' +
                ", click_toast='" + click_toast + '\'' +
                ", activity_skip_toast='" + activity_skip_toast + '\'' +
                ", not_support_toast='" + not_support_toast + '\'' +
                ", coolingTime=" + coolingTime +
                ", coolingToast='" + coolingToast + '\'' +
                ", effect=" + effect +
                ", effectWebm=" + effectWebm +
                ", effectH264=" + effectH264 +
                ", gift_tips=" + gift_tips +
                ", isYearGift=" + isYearGift +
                ", free_num=" + free_num +
                ", anchor_privilege='" + anchor_privilege + '\'' +
                ", anchor_max_level=" + anchor_max_level +
                ", calc_welfare_number='" + calc_welfare_number + '\'' +
                ", astro='" + astro + '\'' +
                ", noble_id=" + noble_id +
                ", is_club=" + is_club +
                ", club_member_level=" + club_member_level +
                ", club_score_rate=" + club_score_rate +
                ", business_id=" + business_id +
                ", scheme='" + scheme + '\'' +
                ", labalGift=" + labalGift +
                ", is_knight_club='" + is_knight_club + '\'' +
                ", knight_club_level='" + knight_club_level + '\'' +
                ", is_boss_club='" + is_boss_club + '\'' +
                ", bind_gift_id='" + bind_gift_id + '\'' +
                ", is_exp_red_packet='" + is_exp_red_packet + '\'' +
                '}';
    }

    public int is_club;
    public int club_member_level;
    /**
     * 积分兑换比率request_score/bean_score，例如100个积分兑换一个家族值（bean），则为1/100
     */
    public float club_score_rate;

    public int business_id;//业务id：1-福袋，2-头衔，4-不加罚礼物，6-游戏礼物
    public String scheme;
    public String is_exp_red_packet;


    /**
     * Writes fields in a fixed order and type that the Parcel constructor must read back
     * identically. Adding, removing or reordering a field means editing both methods together, or
     * every later read shifts. Fields not written here come back at their initializer values after
     * a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vote_freeze_seconds);
        dest.writeLong(this.vote_score);
        dest.writeString(this.gift_desc);
        dest.writeString(this.gift_desc_url);
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.packname);
        dest.writeString(this.screenshottime);
        dest.writeString(this.gPGiftId);
        dest.writeInt(this.graffitiGift);
        dest.writeInt(this.effectPngGift);
        dest.writeInt(this.effectWebmGift);
        dest.writeInt(this.effectH264Gift);
        dest.writeInt(this.effect3DGift);
        dest.writeInt(this.no_buff);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.faceuGift);
        dest.writeInt(this.interactiveGift);
        dest.writeString(this.isVibrate);
        dest.writeString(this.giftIdentity);
        dest.writeString(this.pic);
        dest.writeString(this.faceuRepeatNum);
        dest.writeInt(this.level);
        dest.writeString(this.buff_type);
        dest.writeFloat(this.buff_ratio);
        dest.writeInt(this.buff_time);
        // writeParcelable also records null, so a null effect object comes back as null rather
        // than as an empty instance.
        dest.writeParcelable(this.buff_room_effect, flags);
        dest.writeParcelable(this.buff_effect, flags);
        dest.writeString(this.level_icon);
        dest.writeString(this.descexp);
        dest.writeInt(this.privilege);
        dest.writeInt(this.isWorldGift);
        dest.writeString(this.worldIcon);
        dest.writeString(this.worldDesc);
        dest.writeInt(this.is_new);
        dest.writeInt(this.isBingRepeat);
        dest.writeParcelable(this.preview, flags);
        dest.writeString(this.tagImage);
        dest.writeInt(this.ktvGift);
        dest.writeInt(this.is_new_guard);
        dest.writeInt(this.new_guard_life);
        dest.writeInt(this.new_guard_level);
        dest.writeString(this.activity_gift);
        dest.writeString(this.new_guard_action);
        dest.writeString(this.click_toast);
        dest.writeString(this.activity_skip_toast);
        dest.writeString(this.not_support_toast);
        dest.writeInt(this.coolingTime);
        dest.writeString(this.coolingToast);
        // writeTypedList writes a length of -1 for a null list, which createTypedArrayList turns
        // back into null; a non-null list is rebuilt as a new ArrayList.
        dest.writeTypedList(this.effect);
        dest.writeTypedList(this.effectWebm);
        dest.writeTypedList(this.effectH264);
        dest.writeInt(this.gift_tips);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.isYearGift ? (byte) 1 : (byte) 0);
        dest.writeLong(this.free_num);
        dest.writeString(this.anchor_privilege);
        dest.writeInt(this.anchor_max_level);
        dest.writeString(this.calc_welfare_number);
        dest.writeString(this.astro);
        dest.writeInt(this.noble_id);
        dest.writeInt(this.is_club);
        dest.writeInt(this.club_member_level);
        dest.writeFloat(this.club_score_rate);
        dest.writeInt(this.business_id);
        dest.writeString(this.scheme);
        dest.writeString(this.is_exp_red_packet);
    }

    /**
     * Leaves every field at its Java default except vote_freeze_seconds, which starts at 30, and
     * noble_id, which starts at -1.
     */
    public GiftPropertyModel() {
    }

    /**
     * Field initializers run before this body, so the defaults of 30 and -1 are replaced by
     * whatever values were parceled.
     */
    protected GiftPropertyModel(Parcel in) {
        this.vote_freeze_seconds = in.readInt();
        this.vote_score = in.readLong();
        this.gift_desc = in.readString();
        this.gift_desc_url = in.readString();
        this.desc = in.readString();
        this.desctop = in.readString();
        this.packname = in.readString();
        this.screenshottime = in.readString();
        this.gPGiftId = in.readString();
        this.graffitiGift = in.readInt();
        this.effectPngGift = in.readInt();
        this.effectWebmGift = in.readInt();
        this.effectH264Gift = in.readInt();
        this.effect3DGift = in.readInt();
        this.no_buff = in.readInt();
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.faceuGift = in.readInt();
        this.interactiveGift = in.readInt();
        this.isVibrate = in.readString();
        this.giftIdentity = in.readString();
        this.pic = in.readString();
        this.faceuRepeatNum = in.readString();
        this.level = in.readInt();
        this.buff_type = in.readString();
        this.buff_ratio = in.readFloat();
        this.buff_time = in.readInt();
        // Each nested parcelable is read with its own class's loader so the parcel can find and
        // instantiate that type.
        this.buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        this.buff_effect = in.readParcelable(GiftEffectModel.class.getClassLoader());
        this.level_icon = in.readString();
        this.descexp = in.readString();
        this.privilege = in.readInt();
        this.isWorldGift = in.readInt();
        this.worldIcon = in.readString();
        this.worldDesc = in.readString();
        this.is_new = in.readInt();
        this.isBingRepeat = in.readInt();
        this.preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        this.tagImage = in.readString();
        this.ktvGift = in.readInt();
        this.is_new_guard = in.readInt();
        this.new_guard_life = in.readInt();
        this.new_guard_level = in.readInt();
        this.activity_gift = in.readString();
        this.new_guard_action = in.readString();
        this.click_toast = in.readString();
        this.activity_skip_toast = in.readString();
        this.not_support_toast = in.readString();
        this.coolingTime = in.readInt();
        this.coolingToast = in.readString();
        // GiftEffectModel.CREATOR rebuilds each list element, matching the writeTypedList calls in
        // writeToParcel.
        this.effect = in.createTypedArrayList(GiftEffectModel.CREATOR);
        this.effectWebm = in.createTypedArrayList(GiftEffectModel.CREATOR);
        this.effectH264 = in.createTypedArrayList(GiftEffectModel.CREATOR);
        this.gift_tips = in.readInt();
        this.isYearGift = in.readByte() != 0;
        this.free_num = in.readLong();
        this.anchor_privilege = in.readString();
        this.anchor_max_level = in.readInt();
        this.calc_welfare_number = in.readString();
        this.astro = in.readString();
        this.noble_id = in.readInt();
        this.is_club = in.readInt();
        this.club_member_level = in.readInt();
        this.club_score_rate = in.readFloat();
        this.business_id = in.readInt();
        this.scheme = in.readString();
        this.is_exp_red_packet = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled contents carry no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a parcel; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<GiftPropertyModel> CREATOR = new Creator<GiftPropertyModel>() {
        @Override
        public GiftPropertyModel createFromParcel(Parcel source) {
            return new GiftPropertyModel(source);
        }

        @Override
        public GiftPropertyModel[] newArray(int size) {
            return new GiftPropertyModel[size];
        }
    };
}
