/*
 * Holds one gift's display and behaviour properties, with an Android property block and an iOS
 * block nested inside. Most query methods read the nested property_android first and return a
 * fixed default (false, null or an empty tag) when it is null. isSupportEffectGift,
 * isSupportRepeatSendGift, isLabalGift and the labal getters instead fall back to top-level
 * fields. copyBean and toPropertyModel turn the bean into a separate copy or a detail-layer model.
 * The Parcel constructor and writeToParcel carry it through a Parcel, and both hand the parcel to
 * the BaseBean superclass before handling this class's fields.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.lidroid.xutils.BaseBean;

/**
 * 礼物数据定义类
 */
public class GiftPropertyBean extends BaseBean {
    /**
     * Gives a bean with every field at its Java default and business_id 0;
     * GiftRelativeInfo.createCompatible wraps one of these.
     */
    public static GiftPropertyBean createCompatible() {
        return new GiftPropertyBean();
    }
    /**
     * Top-level fallback flag: isSupportRepeatSendGift counts only the value 1 as on.
     */
    public int repeatGift;//可以重复发送
    /**
     * Read together with effectPngGift by isSupportEffectGift, where either one equal to 1 makes
     * the result true.
     */
    public int effectGift;//高级礼物标志
    public int effectPngGift;//png形式高级礼物标志
    public boolean isYearGift;
    public String desc;//介绍
    public String desctop;//介绍
    public String packname;//包名
    public int level;//礼物value
    public int privilege;//是否是特权礼物
    public String level_icon;//value 图标链接
    /**
     * Android-specific block that nearly every query method reads first, so when it is present its
     * values win over matching top-level fields.
     */
    public GiftPropertyAndroid property_android;
    /**
     * Copied and parcelled like property_android but read only by isIosFaceU.
     */
    public GiftPropertyAndroid property_ios;
    public String descexp;//礼物旁边介绍
    public int gift_tips;//礼物tips提示
    public String buff_type;//礼物加成类型的类型
    public int buff_time;   //礼物加成的时间
    public BuffRoomEffectBean buff_room_effect;   //礼物直播间的添加的效果
    public float buff_ratio;   //加成的比例
    public GiftEffectModel buff_effect; //加成效果
    /**
     * Starts at 0; isVirtualPK matches 7 and isHideRepeatGift matches 5, so a new bean matches
     * neither.
     */
    public int business_id = 0;
    public int repeat_gift_num;
    public String repeat_gift_name;
    public int skin_index;//礼物模型列表中的索引
    public int duration; // 礼物展示时长
    public int labalGift;//特效礼物 分主副
    public String labalPic; // stamp image shown on the receiver's party-room seat
    public int labalDuration; // seconds the stamp stays
    public String pic;//主图链接
    public int is_only_effect;//礼物特效

    public int no_buff;//没有加成 特殊礼物
    public GiftPropertyBean() {
    }

    /**
     * Builds a new bean field by field. Strings, numbers and the buff_room_effect reference are
     * carried over as they are, while the two property blocks go through their own copyBean. A
     * null block stays null in the copy.
     */
    public GiftPropertyBean copyBean(){
        GiftPropertyBean bean = new GiftPropertyBean();
        bean.repeatGift = this.repeatGift;
        bean.effectGift = this.effectGift;
        bean.effectPngGift = this.effectPngGift;
        bean.desc = this.desc;
        bean.desctop = this.desctop;
        bean.packname = this.packname;
        bean.level = this.level;
        bean.privilege = this.privilege;
        bean.level_icon = this.level_icon;
        bean.descexp = this.descexp;
        bean.gift_tips = this.gift_tips;
        bean.buff_ratio = this.buff_ratio;
        bean.buff_time = this.buff_time;
        bean.buff_room_effect = this.buff_room_effect;
        bean.buff_type = this.buff_type;
        if (this.property_android != null){
            bean.property_android = this.property_android.copyBean();
        }
        if (this.property_ios != null){
            bean.property_ios = this.property_ios.copyBean();
        }
        bean.business_id = this.business_id;
        bean.repeat_gift_num = this.repeat_gift_num;
        bean.repeat_gift_name = this.repeat_gift_name;
        bean.skin_index = this.skin_index;
        bean.labalGift = this.labalGift;
        bean.is_only_effect = this.is_only_effect;
        return bean;
    }
    /**
     * 是否支持特效礼物
     */
    public boolean isSupportEffectGift() {
        // The top-level flags are checked whenever the Android check is false, not only when
        // property_android is null. For example, a present block with isEffectGift() false,
        // effectGift 0 and effectPngGift 1 still gives true.
        GiftPropertyAndroid giftPropertyAndroid = property_android;
        boolean value = giftPropertyAndroid != null && giftPropertyAndroid.isEffectGift();
        if (!value) {// 服务器接口发现新字段没有的话有旧的默认处理
            value = effectGift == 1 || effectPngGift == 1;
        }
        return value;
    }

    /**
     * 是否连送礼物
     */
    public boolean isSupportRepeatSendGift() {
        // As with effects, the top-level repeatGift is checked whenever the Android flag is not 1.
        // A block with repeatGift 0 and a top-level repeatGift of 1 gives true.
        GiftPropertyAndroid giftPropertyAndroid = property_android;
        boolean value = giftPropertyAndroid != null && giftPropertyAndroid.repeatGift == 1;
        if (!value) {// 服务器接口发现新字段没有的话有旧的默认处理
            value = repeatGift == 1;
        }
        return value;
    }


    /**
     * When property_android exists its duration is always used, even if the top-level labalDuration
     * is set.
     */
    public int getLabalDuration() {
        if (property_android != null){
            return property_android.getLabalDuration();
        }
        return labalDuration;
    }

    /**
     * Reads the Android block's pic, not the top-level pic field; getFaceUrl and getLabalPic
     * return this same value when the block exists.
     */
    public String getPngUrl() {
        return property_android == null ? null : property_android.pic;
    }

    /**
     * Returns an empty string rather than null when the block is missing, unlike the other string
     * getters here.
     */
    public String getTag() {
        return property_android == null ? "" : property_android.getTag();
    }

    /**
     * Checks the block's graffitiGift field for 1 directly, while isAndroidTuya asks the block's
     * own isTuyaGift().
     */
    public boolean isTuyaGift() {
        return property_android != null && property_android.graffitiGift == 1;
    }



    public boolean isPrivilegeGift() {
        return privilege == 1;
    }

    public boolean isNewGift() {
        return property_android != null && property_android.isNewGift();
    }

    public boolean isBingRepeat() {
        return property_android == null ? false : property_android.isBingRepeat();
    }

    public boolean isAndroidTuya() {
        return property_android != null && property_android.isTuyaGift();
    }
    public boolean isKTVGift() {
        return property_android != null ? property_android.isKTVGift() : false;
    }
    public boolean isVirtualGift() {
        return property_android == null ? false : property_android.iseffectVirtualGift();
    }
    public boolean isAndroidInteractive() {
        return property_android != null && property_android.isInteractive();
    }

    public boolean isH264Gift() {
        return property_android != null && property_android.isH264Gift();
    }
    public boolean isWebm() {
        return property_android != null && property_android.isWebmGift();
    }

    public boolean isIosFaceU() {
        return property_ios != null && property_ios.isFaceU();
    }

    public boolean isAndroidFaceU() {
        return property_android != null && property_android.isFaceU();
    }

    public boolean is3DGift() {
        return property_android == null ? false : property_android.is3DGift();
    }

    /**
     * 是否世界礼物
     */
    public boolean isWorldGift() {
        return property_android == null ? false : property_android.isWorldGift();
    }

    public boolean isActivityGift() {
        return property_android == null ? false : property_android.isActivityGift();
    }

    /**
     * Returns the raw activity_gift string, which toPropertyModel also copies; null when the block
     * is missing.
     */
    public String getActivityId() {
        return property_android == null ? null : property_android.activity_gift;
    }

    public String getClickToast() {
        return property_android == null ? null : property_android.click_toast;
    }

    public String getActivitySkipToast() {
        return property_android == null ? null : property_android.activity_skip_toast;
    }

    public boolean isPngGift() {
        return property_android == null ? false : property_android.isPngGift();
    }

    public boolean isShowGiftTips() {
        return gift_tips == 1;
    }

    /**
     * Top-level fields are always copied. The block-derived fields are filled only when
     * property_android exists, and otherwise keep whatever GiftPropertyModel sets by default. Each
     * call gives a new model, but the string and object references inside it are shared with this
     * bean.
     */
    public GiftPropertyModel toPropertyModel() {
        GiftPropertyModel model = new GiftPropertyModel();
        model.desc = desc;
        model.desctop = desctop;
        model.packname = packname;
        model.effectGift = effectGift;
        model.effectPngGift = effectPngGift;
        model.repeatGift = repeatGift;
        model.level = level;
        model.level_icon = level_icon;
        model.descexp = descexp;
        model.privilege = privilege;
        if (property_android != null) {
            model.faceuGift = property_android.faceuGift;
            model.isVibrate = property_android.isVibrate;
            model.giftIdentity = property_android.giftIdentity;
            model.pic = property_android.pic;
            model.faceuRepeatNum = property_android.faceuRepeatNum;
            model.screenshottime = property_android.screenshottime;// 开始截屏的时间
            model.preview = property_android.preview;// 开启预览的时间
            model.isWorldGift = property_android.isWorldGift;// 是否展示世界礼物
            model.worldDesc = property_android.worldDesc;// 世界礼物文案
            model.worldIcon = property_android.worldIcon;// 世界礼物icon
            model.is_new = property_android.is_new;// 是否新增礼物
            model.isBingRepeat = property_android.isBingRepeat;// 是否点击礼物图标打开连送
            model.tagImage = property_android.tagImage;// 是否有角标
            model.ktvGift = property_android.ktvGift;// 是否ktv礼物
            model.is_new_guard = property_android.is_new_guard;// 是否贵族新礼物
            model.new_guard_life = property_android.new_guard_life;// 贵族过期时间
            model.new_guard_level = property_android.new_guard_level;// 贵族等级
            model.guard_show_space = property_android.guard_show_space;
            model.is_user_image = property_android.is_user_image;// 是否使用用户头像
            model.activity_gift = property_android.activity_gift; //活动分类
            model.new_guard_action = property_android.new_guard_action;
            model.click_toast = property_android.click_toast;//点击礼物弹的toast 内容
            model.activity_skip_toast = property_android.activity_skip_toast;//跳转的Toast

        }
        return model;
    }

    public boolean isVirtualPK() {
        return business_id == 7;
    }

    public boolean isHideRepeatGift() {
        return business_id == 5;
    }

    public int getSkinIndex() {
        return skin_index;
    }

    public String getFaceUrl() {
        return property_android == null ? null : property_android.pic;
    }

    /**
     * An existing block decides alone: with the block present and not a labal gift, a top-level
     * labalGift of 1 is ignored.
     */
    public boolean isLabalGift() {
        if (property_android != null) {
            return property_android.isLabalGift();
        }
        return labalGift == 1;
    }


    /**
     * The top-level labalPic is used only when property_android is null, even if the Android pic is
     * null.
     */
    public String getLabalPic() {
        if (property_android != null) {
            return property_android.pic;
        }
        return labalPic;
    }

    /**
     * Lists a subset of the fields, and prints the nested blocks through their own toString.
     */
    @Override
    public String toString() {
        return "GiftPropertyBean{" +
                "repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", effectPngGift=" + effectPngGift +
                ", isYearGift=" + isYearGift +
                ", desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", packname='" + packname + '\'' +
                ", level=" + level +
                ", privilege=" + privilege +
                ", level_icon='" + level_icon + '\'' +
                ", property_android=" + property_android +
                ", property_ios=" + property_ios +
                ", descexp='" + descexp + '\'' +
                ", gift_tips='" + gift_tips + '\'' +
                ", business_id=" + business_id +
                ", repeat_gift_num='" + repeat_gift_num + '\'' +
                ", repeat_gift_num='" + repeat_gift_name + '\'' +
                ", labalGift='" + labalGift + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first. Every field below must be read back by the Parcel
        // constructor in exactly this order and with the same types, because adding a field in
        // only one place shifts every later read.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.effectPngGift);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.isYearGift ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.packname);
        dest.writeInt(this.level);
        dest.writeInt(this.privilege);
        dest.writeString(this.level_icon);
        // Nested blocks may be null; writeParcelable records the null and readParcelable then
        // returns null.
        dest.writeParcelable(this.property_android, flags);
        dest.writeParcelable(this.property_ios, flags);
        dest.writeString(this.descexp);
        dest.writeInt(this.gift_tips);
        dest.writeString(this.buff_type);
        dest.writeInt(this.buff_time);
        dest.writeParcelable(this.buff_room_effect, flags);
        dest.writeFloat(this.buff_ratio);
        dest.writeInt(this.business_id);
        dest.writeString(this.repeat_gift_name);
        dest.writeInt(this.repeat_gift_num);
        dest.writeInt(this.skin_index);
        dest.writeInt(this.labalGift);
        dest.writeString(this.pic);
        dest.writeInt(this.is_only_effect);
    }

    /**
     * Mirrors writeToParcel step for step, starting with the superclass constructor so the base
     * data is consumed before this class's fields.
     */
    protected GiftPropertyBean(Parcel in) {
        super(in);
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.effectPngGift = in.readInt();
        this.isYearGift = in.readByte() != 0;
        this.desc = in.readString();
        this.desctop = in.readString();
        this.packname = in.readString();
        this.level = in.readInt();
        this.privilege = in.readInt();
        this.level_icon = in.readString();
        this.property_android = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
        // The iOS block has the same type as the Android one, so the same class loader serves
        // both.
        this.property_ios = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
        this.descexp = in.readString();
        this.gift_tips = in.readInt();
        this.buff_type = in.readString();
        this.buff_time = in.readInt();
        this.buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        this.buff_ratio = in.readFloat();
        this.business_id = in.readInt();
        this.repeat_gift_name = in.readString();
        this.repeat_gift_num = in.readInt();
        this.skin_index = in.readInt();
        this.labalGift = in.readInt();
        this.pic = in.readString();
        this.is_only_effect = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild beans, and arrays of them, from a parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<GiftPropertyBean> CREATOR = new Parcelable.Creator<GiftPropertyBean>() {
        @Override
        public GiftPropertyBean createFromParcel(Parcel source) {
            return new GiftPropertyBean(source);
        }

        @Override
        public GiftPropertyBean[] newArray(int size) {
            return new GiftPropertyBean[size];
        }
    };
}
