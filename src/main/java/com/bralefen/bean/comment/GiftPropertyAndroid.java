/*
 * Holds one gift's properties as public fields: mostly int flags, strings, and a few nested
 * Parcelable effect objects. It can travel between components through Android's Parcel, be
 * exported to JSON with toJSON, or be duplicated with copyBean. Parceling pairs writeToParcel with
 * the Parcel constructor, reached through CREATOR, so both must handle the same fields in the same
 * order with matching types. toJSON, copyBean and toString each handle a different subset of
 * fields, so a new field must be added to every path it should travel. The is... methods turn int
 * flags and business_id codes into booleans, and only the exact checked value counts as true.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.detail.gift.model.GiftEffectModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable so instances can go into Intents and Bundles; the field order used in
 * writeToParcel is what actually defines the binary format.
 */
public class GiftPropertyAndroid implements Parcelable {
    public String desc;
    public String desctop;
    public String screenshottime;
    /**
     * The ...Gift ints below act as flags, and the is... methods test each one against exactly 1,
     * so a value such as 2 reads as false.
     */
    public int graffitiGift;
    public int effectPngGift;
    public int effectWebmGift;
    public int effectH264Gift;
    public int effect3DGift;
    public int repeatGift;
    public int effectGift;
    public int faceuGift;
    public int interactiveGift;
    /**
     * A code rather than a flag: 3 means penalty, 4 means un-penalty and 5 means hide-repeat, as
     * tested by the methods further down.
     */
    public int business_id;
    public int ugly_time;
    public int repeat_gift_num;
    public String repeat_gift_name;
    public String isVibrate;
    public String giftIdentity;
    public String pic;
    public String faceuRepeatNum;
    public int level;
    public String rand_pic;
    /**
     * Parceled with writeStringList and createStringArrayList, so a null list comes back as null
     * rather than empty.
     */
    public List<String> rand_pics;
    public int privilege;
    public String action;
    public int isWorldGift;
    public String worldIcon;
    public String worldHeadIcon;
    public String worldBackground;
    public String worldTitle;
    public String worldDuration;
    public String worldDesc;
    public int is_new;
    public GiftPropertyEffect effect;
    public GiftPropertyEffect effectWebm;
    public GiftPropertyEffect effectH264;
    public GiftEffectModel preview;
    public String tagImage;
    public int effectVirtualGift;
    public int effectVirtualGiftPublic;

    //common tag info
    public int isBingRepeat;
    public int ktvGift;

    //guard info
    public int is_new_guard;
    public int new_guard_life;
    public int new_guard_level;
    public int guard_show_space;
    public int is_user_image;

    //活动礼物
    public String activity_gift;
    public String new_guard_action;
    public String click_toast;
    public String activity_skip_toast;

    //buff
    public String buff_type;
    /**
     * A float that toJSON widens to double; a NaN or infinite value makes JSONObject.put throw,
     * which ends the main JSON block early.
     */
    public float buff_ratio;
    public int buff_time;
    public BuffRoomEffectBean buff_room_effect;
    
    public int labalGift;
    /**
     * Read back through getLabalDuration.
     */
    public int duration;

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel has no field
     * names; a single mismatch shifts every later read onto the wrong value.
     */
    protected GiftPropertyAndroid(Parcel in) {
        desc = in.readString();
        desctop = in.readString();
        screenshottime = in.readString();
        graffitiGift = in.readInt();
        effectPngGift = in.readInt();
        effectWebmGift = in.readInt();
        effectH264Gift = in.readInt();
        effect3DGift = in.readInt();
        // The two virtual-gift flags sit right after effect3DGift in both directions, which
        // differs from their declaration order; keep the pairing when reordering.
        effectVirtualGift = in.readInt();
        effectVirtualGiftPublic = in.readInt();
        repeatGift = in.readInt();
        effectGift = in.readInt();
        faceuGift = in.readInt();
        interactiveGift = in.readInt();
        business_id = in.readInt();
        ugly_time = in.readInt();
        repeat_gift_num = in.readInt();
        repeat_gift_name = in.readString();
        isVibrate = in.readString();
        giftIdentity = in.readString();
        pic = in.readString();
        faceuRepeatNum = in.readString();
        level = in.readInt();
        rand_pic = in.readString();
        rand_pics = in.createStringArrayList();
        privilege = in.readInt();
        action = in.readString();
        isWorldGift = in.readInt();
        worldIcon = in.readString();
        worldHeadIcon = in.readString();
        worldBackground = in.readString();
        worldTitle = in.readString();
        worldDuration = in.readString();
        worldDesc = in.readString();
        is_new = in.readInt();
        isBingRepeat = in.readInt();
        // Each nested object is read with its own class's loader; a null written by
        // writeParcelable comes back as null.
        preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        effect = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        effectWebm = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        effectH264 = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        tagImage = in.readString();
        ktvGift = in.readInt();
        is_new_guard = in.readInt();
        new_guard_life = in.readInt();
        new_guard_level = in.readInt();
        activity_gift = in.readString();
        new_guard_action = in.readString();
        click_toast = in.readString();
        activity_skip_toast = in.readString();

        // The buff group follows the string fields in the same order as writeToParcel: string,
        // float, int, then the parcelable.
        buff_type = in.readString();
        buff_ratio = in.readFloat();
        buff_time = in.readInt();
        buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        
        // These two ints are written last, so they must also be read last.
        labalGift = in.readInt();
        duration = in.readInt();
    }

    /**
     * Leaves every field at 0 or null; copyBean starts from this state.
     */
    public GiftPropertyAndroid() {
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays when unparceling.
     */
    public static final Creator<GiftPropertyAndroid> CREATOR = new Creator<GiftPropertyAndroid>() {
        @Override
        public GiftPropertyAndroid createFromParcel(Parcel in) {
            return new GiftPropertyAndroid(in);
        }

        @Override
        public GiftPropertyAndroid[] newArray(int size) {
            return new GiftPropertyAndroid[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Builds a JSONObject from a subset of the fields, using the field names as keys. Fields such
     * as business_id, rand_pics and the effect objects are not exported.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("screenshottime", screenshottime);
            json.put("graffitiGift", graffitiGift);
            json.put("effectPngGift", effectPngGift);
            json.put("effectWebmGift", effectWebmGift);
            json.put("effectH264Gift", effectH264Gift);
            json.put("effect3DGift", effect3DGift);
            json.put("effectVirtualGift", effectVirtualGift);
            json.put("effectVirtualGiftPublic", effectVirtualGiftPublic);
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
            // A null preview leaves the "preview" key out of the JSON.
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

            json.put("buff_type", buff_type);
            // If buff_ratio is NaN, put throws here, and the caller gets an object whose last key
            // is is_new.
            json.put("buff_ratio", buff_ratio);
            json.put("buff_time", buff_time);

        } catch (JSONException e) {
            // On a JSONException the partial object is returned as is, and buff_room_effect is not
            // attempted.
            e.printStackTrace();
            return json;
        }
        //单独处理不抛异常
        try {
            // Kept in its own try so that any exception from JSONUtils.toJson, including unchecked
            // ones, only drops this key and leaves the rest of the JSON intact.
            json.put("buff_room_effect", JSONUtils.toJson(buff_room_effect));
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Makes a shallow copy of the listed fields into a fresh instance. Fields not assigned here,
     * such as effectGift, interactiveGift, labalGift and duration, stay 0 or null in the copy.
     */
    public GiftPropertyAndroid copyBean() {
        GiftPropertyAndroid giftProperty = new GiftPropertyAndroid();
        giftProperty.screenshottime = screenshottime;
        giftProperty.graffitiGift = graffitiGift;
        giftProperty.effectPngGift = effectPngGift;
        giftProperty.effectWebmGift = effectWebmGift;
        giftProperty.effectH264Gift = effectH264Gift;
        giftProperty.effect3DGift = effect3DGift;
        giftProperty.repeatGift = repeatGift;
        giftProperty.faceuGift = faceuGift;
        giftProperty.business_id = business_id;
        giftProperty.ugly_time = ugly_time;
        giftProperty.isVibrate = isVibrate;
        giftProperty.giftIdentity = giftIdentity;
        giftProperty.desc = desc;
        giftProperty.desctop = desctop;
        giftProperty.pic = pic;
        giftProperty.level = level;
        giftProperty.privilege = privilege;
        giftProperty.rand_pic = rand_pic;
        // The list is shared by reference, so changing it through the copy also changes it in the
        // original.
        giftProperty.rand_pics = rand_pics;
        giftProperty.isWorldGift = isWorldGift;
        giftProperty.worldIcon = worldIcon;
        giftProperty.worldDesc = worldDesc;
        giftProperty.is_new = is_new;
        // preview and buff_room_effect are also shared references, not cloned.
        giftProperty.preview = preview;
        giftProperty.tagImage = tagImage;
        giftProperty.isBingRepeat = isBingRepeat;
        giftProperty.ktvGift = ktvGift;
        giftProperty.is_new_guard = is_new_guard;
        giftProperty.new_guard_life = new_guard_life;
        giftProperty.new_guard_level = new_guard_level;
        giftProperty.guard_show_space = guard_show_space;
        giftProperty.is_user_image = is_user_image;
        giftProperty.activity_gift = activity_gift;
        giftProperty.new_guard_action = new_guard_action;
        giftProperty.click_toast = click_toast;
        giftProperty.activity_skip_toast = activity_skip_toast;

        giftProperty.buff_type = buff_type;
        giftProperty.buff_ratio = buff_ratio;
        giftProperty.buff_time = buff_time;
        giftProperty.buff_room_effect = buff_room_effect;
        return giftProperty;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString. Some int fields are wrapped in quotes
        // in the output, which is only for display.
        return "GiftPropertyAndroid{" +
                "desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", screenshottime='" + screenshottime + '\'' +
                ", graffitiGift=" + graffitiGift +
                ", effectPngGift=" + effectPngGift +
                ", effectWebmGift=" + effectWebmGift +
                ", effectH264Gift=" + effectH264Gift +
                ", effect3DGift=" + effect3DGift +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", isVibrate='" + isVibrate + '\'' +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", level=" + level +
                ", rand_pic='" + rand_pic + '\'' +
                ", rand_pics=" + rand_pics +
                ", privilege=" + privilege +
                ", isWorldGift=" + isWorldGift +
                ", worldIcon='" + worldIcon + '\'' +
                ", worldDesc='" + worldDesc + '\'' +
                ", is_new=" + is_new +
                ", preview='" + preview + '\'' +
                ", tagImage='" + tagImage + '\'' +
                ", isBingRepeat='" + isBingRepeat + '\'' +
                ", is_new_guard='" + is_new_guard + '\'' +
                ", new_guard_life='" + new_guard_life + '\'' +
                ", new_guard_level='" + new_guard_level + '\'' +
                ", activity_gift='" + activity_gift + '\'' +
                ", new_guard_action='" + new_guard_action + '\'' +
                ", click_toast='" + click_toast + '\'' +
                ", activity_skip_toast='" + activity_skip_toast + '\'' +
                ", labalGift='" + labalGift + '\'' +
                ", duration='" + duration + '\'' +                
                '}';
    }

    public boolean isPngGift() {
        return effectPngGift == 1;
    }

    public boolean isInteractive() {
        return interactiveGift == 1;
    }

    public boolean isHideRepeatGift() {
        // True only for business_id 5; 3 and 4 are tested by the next two methods.
        return business_id == 5;
    }

    public boolean isPenaltyGift() {
        return business_id == 3;
    }

    public boolean isUnPenaltyGift() {
        return business_id == 4;
    }

    /**
     * True when at least one of ten flags is exactly 1. For example, effect3DGift = 1 with all
     * others 0 gives true, while effectGift = 2 alone gives false.
     */
    public boolean isEffectGift() {
        return effectPngGift == 1 || (effectGift == 1) || (faceuGift == 1)
                || interactiveGift == 1 || graffitiGift == 1 || effectWebmGift == 1
                || effectH264Gift == 1 || effect3DGift == 1 || effectVirtualGift == 1
                || effectVirtualGiftPublic == 1;
    }

    public boolean isWebmGift() {
        return effectWebmGift == 1;
    }

    public boolean isH264Gift() {
        return effectH264Gift == 1;
    }

    public boolean is3DGift() {
        return effect3DGift == 1;
    }

    public boolean isWorldGift() {
        return isWorldGift == 1;
    }

    public boolean isNewGift() {
        return is_new == 1;
    }

    public boolean isFaceU() {
        return faceuGift == 1;
    }

    public boolean isTuyaGift() {
        return graffitiGift == 1;
    }

    public boolean isKTVGift() {
        return ktvGift == 1;
    }

    public String getTag() {
        return tagImage;
    }

    public boolean isBingRepeat() {
        return isBingRepeat == 1;
    }

    public boolean isActivityGift() {
        // TextUtils.isEmpty treats both null and "" as empty, so either gives false.
        return !TextUtils.isEmpty(activity_gift);
    }

    public boolean isGuard() {
        return is_new_guard == 1;
    }

    public boolean iseffectVirtualGift() {
        // Covers both virtual-gift variants, so it is true if either flag is exactly 1.
        return effectVirtualGift == 1 || effectVirtualGiftPublic == 1;
    }
    
    public boolean isPrivilegeGift() {
        return privilege == 1;
    }
    
    public boolean isLabalGift() {
        return labalGift == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(desctop);
        dest.writeString(screenshottime);
        dest.writeInt(graffitiGift);
        dest.writeInt(effectPngGift);
        dest.writeInt(effectWebmGift);
        dest.writeInt(effectH264Gift);
        dest.writeInt(effect3DGift);
        dest.writeInt(effectVirtualGift);
        dest.writeInt(effectVirtualGiftPublic);
        dest.writeInt(repeatGift);
        dest.writeInt(effectGift);
        dest.writeInt(faceuGift);
        dest.writeInt(interactiveGift);
        dest.writeInt(business_id);
        dest.writeInt(ugly_time);
        dest.writeInt(repeat_gift_num);
        dest.writeString(repeat_gift_name);
        dest.writeString(isVibrate);
        dest.writeString(giftIdentity);
        dest.writeString(pic);
        dest.writeString(faceuRepeatNum);
        dest.writeInt(level);
        dest.writeString(rand_pic);
        dest.writeStringList(rand_pics);
        dest.writeInt(privilege);
        dest.writeString(action);
        dest.writeInt(isWorldGift);
        dest.writeString(worldIcon);
        dest.writeString(worldHeadIcon);
        dest.writeString(worldBackground);
        dest.writeString(worldTitle);
        dest.writeString(worldDuration);
        dest.writeString(worldDesc);
        dest.writeInt(is_new);
        dest.writeInt(isBingRepeat);
        // writeParcelable accepts null, and the reader gets null back; flags are passed through to
        // the nested objects.
        dest.writeParcelable(preview, flags);
        dest.writeParcelable(effect, flags);
        dest.writeParcelable(effectWebm, flags);
        dest.writeParcelable(effectH264, flags);
        dest.writeString(tagImage);
        dest.writeInt(ktvGift);
        dest.writeInt(is_new_guard);
        dest.writeInt(new_guard_life);
        dest.writeInt(new_guard_level);
        dest.writeString(activity_gift);
        dest.writeString(new_guard_action);
        dest.writeString(click_toast);
        dest.writeString(activity_skip_toast);

        dest.writeString(buff_type);
        dest.writeFloat(buff_ratio);
        dest.writeInt(buff_time);
        // Written after the buff float and int; the two ints that follow must stay last, matching
        // the reader.
        dest.writeParcelable(buff_room_effect, flags);
        dest.writeInt(labalGift);
        dest.writeInt(duration);        
    }

    /**
     * Returns the duration field, which survives parceling but is left out of toJSON and copyBean.
     */
    public int getLabalDuration() {
        return duration;
    }
}
