/*
 * Describes one gift offered to a sender, as a Parcelable that also answers questions about
 * itself. Most is and get methods forward to the optional property object and fall back to false,
 * 0, null or "" when it is absent, while subtype, discount, is_new_guard and relativeInfo drive
 * the rest. writeToParcel and the Parcel constructor mirror each other field for field after the
 * BaseBean part. toGiftModel copies a subset of the fields into a GiftModel.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftModel;
import com.lidroid.xutils.BaseBean;

public class GiftBean extends BaseBean {

    /**
     * Values for subtype: isGift, isRedPacket and isSunGift compare against these, so any other
     * value, including the default 0, counts as an ordinary gift.
     */
    public static final int TYPE_REDPACKET = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_SUN = 3;  //太阳神;


    /**
     * Only the value 1 marks a guard gift; see isGuard.
     */
    public int is_new_guard;

    public String new_guard_gif;
    public int new_guard_level;
    public int new_guard_life;

    public long addGuardTime;

    public long localAddTime;

    //礼物特效（带互动的礼物）
    public GiftInteractiveInfo interactive_info;
    public int subtype;
    public GiftPropertyBean property;
    /**
     * Amount taken off the price when positive; zero or negative means no offer.
     */
    public long discount;
    public GiftRelativeInfo relativeInfo;
    public boolean is_show;
    public int ordernum;
    public String addtime;
    public String modtime;
    public String platform;
    public String content;
    public String icon;
    public String pic;
    /**
     * Base price, returned unchanged by getPrice.
     */
    public long amount;
    public String giftname;
    public int bgId = 0;
    public String giftid = "";
    /**
     * Travels through the Parcel as a byte, but toGiftModel leaves it out.
     */
    public boolean downloading = false;

    public String get_extra;

    public String check_version;

    public GiftBean() {
    }

    /**
     * Returns the list price without any discount; getAfterDiscountPrice gives the discounted
     * figure.
     */
    public long getPrice() {
        return amount;
    }

    public boolean isKTVGift() {
        return property == null ? false : property.isKTVGift();
    }

    /**
     * 是否3D礼物
     */
    public boolean is3DGift() {
        return property == null ? false : property.is3DGift();
    }


    /**
     * Returns null, not "", when property is absent, unlike getTag.
     */
    public String getClickToast() {
        return property == null ? null : property.getClickToast();
    }

    public boolean isWorldGift() {
        if (property == null) {
            return false;
        }
        return property.isWorldGift();
    }

    public boolean isSupportRepeatSendGift() {
        if (property == null) {
            return false;
        }
        return property.isSupportRepeatSendGift();
    }


    public boolean isNewGift() {
        if (property == null) {
            return false;
        }
        return property.isNewGift();
    }

    /**
     * Returns 0 without property, otherwise the repeatGift field as stored.
     */
    public int repeatGift() {
        if (property == null) {
            return 0;
        }
        return property.repeatGift;
    }

    public boolean isGift() {
        // True for every subtype except red packet (1) and sun (3): subtype 2 or 0 returns true,
        // subtype 1 returns false.
        if (subtype != GiftBean.TYPE_SUN && subtype != GiftBean.TYPE_REDPACKET)/*非太阳神、*/ {
            return true;
        }
        return false;
    }

    // 是否为红包
    public boolean isRedPacket() {
        if (subtype == GiftBean.TYPE_REDPACKET) {
            return true;
        }
        return false;
    }

    public boolean isActivityGift() {
        if (property == null) {
            return false;
        }
        return property.isActivityGift();
    }

    public boolean isActivity() {
        // The offer counts as active only for a strictly positive discount.
        if (discount > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Subtracts the discount only when isActivity holds: amount 100 with discount 30 gives 70,
     * while a discount of 0 or -5 leaves 100.
     */
    public long getAfterDiscountPrice() {
        if (isActivity()) {
            return amount - discount;
        }
        return amount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each write here has a matching read at the same position in the Parcel constructor; a
        // new field must be added at the same spot in both, or every later read is shifted.
        dest.writeInt(this.bgId);
        dest.writeString(this.giftid);
        dest.writeString(this.giftname);
        dest.writeLong(this.amount);
        dest.writeString(this.icon);
        dest.writeString(this.pic);
        dest.writeString(this.content);
        dest.writeString(this.platform);
        dest.writeInt(this.ordernum);
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        dest.writeLong(this.discount);
        dest.writeInt(this.subtype);
        // Nested parcelables are read back with their own class loaders, and a null property or
        // relativeInfo comes back as null.
        dest.writeParcelable(this.property, flags);
        dest.writeParcelable(this.relativeInfo, flags);
        dest.writeByte(this.downloading ? (byte) 1 : (byte) 0);
        dest.writeInt(this.is_new_guard);
        dest.writeInt(this.new_guard_life);
        dest.writeInt(this.new_guard_level);
        dest.writeString(this.new_guard_gif);
        dest.writeLong(this.addGuardTime);
        dest.writeLong(this.localAddTime);
        dest.writeParcelable(this.interactive_info, flags);
        dest.writeString(this.get_extra);
        dest.writeString(this.check_version);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, after the BaseBean part.
     */
    protected GiftBean(Parcel in) {
        super(in);
        this.bgId = in.readInt();
        this.giftid = in.readString();
        this.giftname = in.readString();
        this.amount = in.readLong();
        this.icon = in.readString();
        this.pic = in.readString();
        this.content = in.readString();
        this.platform = in.readString();
        this.ordernum = in.readInt();
        this.is_show = in.readByte() != 0;
        this.addtime = in.readString();
        this.modtime = in.readString();
        this.discount = in.readLong();
        this.subtype = in.readInt();
        this.property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
        this.relativeInfo = in.readParcelable(GiftRelativeInfo.class.getClassLoader());
        this.downloading = in.readByte() != 0;
        this.is_new_guard = in.readInt();
        this.new_guard_life = in.readInt();
        this.new_guard_level = in.readInt();
        this.new_guard_gif = in.readString();
        this.addGuardTime = in.readLong();
        this.localAddTime = in.readLong();
        this.interactive_info = in.readParcelable(GiftInteractiveInfo.class.getClassLoader());
        this.get_extra = in.readString();
        this.check_version = in.readString();
    }

    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };

    public boolean isH264() {
        return property == null ? false : property.isH264Gift();
    }

    public boolean isPngGift() {
        return property == null ? false : property.isPngGift();
    }

    public int effectGift() {
        return property == null ? 0 : property.effectGift;
    }

    public int effectPngGift() {
        return property == null ? 0 : property.effectPngGift;
    }

    public String getTag() {
        return property == null ? "" : property.getTag();
    }

    public boolean isWebm() {
        return property != null && property.isWebm();
    }

    public boolean isPrivilegeGift() {
        return property != null && property.isPrivilegeGift();
    }

    public boolean isGuard() {
        // Any value other than 1, including 2, is not a guard.
        return is_new_guard == 1;
    }

    public boolean isIosFaceU() {
        return property != null && property.isIosFaceU();
    }

    public boolean isAndroidFaceU() {
        return property != null && property.isAndroidFaceU();
    }

    public boolean isAndroidTuya() {
        return property != null && property.isAndroidTuya();
    }

    public boolean isVirtualGift() {
        return property != null && property.isVirtualGift();
    }

    public boolean isVirtualPKGift() {
        // Needs both relativeInfo and its virtualFight to be set; property is not consulted.
        return relativeInfo != null && relativeInfo.virtualFight != null;
    }

    public boolean isAndroidInteractive() {
        return property != null && property.isAndroidInteractive();
    }

    public int getSkinIndex() {
        // Falls back to skin index 0 when relativeInfo is absent.
        return relativeInfo == null ? 0 : relativeInfo.getSkinIndex();
    }

    public boolean isSunGift() {
        // Same check as subtype == TYPE_SUN; isGift returns false for these gifts.
        return subtype == 3;
    }

    public boolean isBuffGift() {
        // Needs relativeInfo, its property and a non-empty buff_type, so null and "" both yield
        // false.
        return relativeInfo != null && relativeInfo.property != null && !TextUtils.isEmpty(relativeInfo.property.buff_type);
    }

    /**
     * Copies the listing and pricing fields, but not relativeInfo, interactive_info, downloading
     * or the guard and time fields. property is converted only when present; otherwise
     * model.property keeps whatever GiftModel starts with.
     */
    public GiftModel toGiftModel() {
        GiftModel model = new GiftModel();
        model.bgId = bgId;
        model.giftid = giftid;
        model.giftname = giftname;
        model.amount = amount;
        model.icon = icon;
        model.pic = pic;
        model.content = content;
        model.platform = platform;
        model.ordernum = ordernum;
        model.is_show = is_show;
        model.addtime = addtime;
        model.modtime = modtime;
        model.discount = discount;
        model.subtype = subtype;
        if (property != null) {
            model.property = property.toPropertyModel();
        }
        model.get_extra = get_extra;
        model.check_version = check_version;
        return model;
    }

    public String getActivityId() {
        return property == null ? null : property.getActivityId();
    }

    public String getActivitySkipToast() {
        return property == null ? null : property.getActivitySkipToast();
    }

    public String getAnimPic() {
        // Prefers pic and falls back to icon when pic is null or empty; getAnimIcon does the
        // reverse, so each yields an empty or null value only when both fields are empty.
        return android.text.TextUtils.isEmpty(pic) ? icon : pic;
    }

    public String getAnimIcon() {
        return android.text.TextUtils.isEmpty(icon) ? pic : icon;
    }


    @Override
    public String toString() {
        // Lists the guard and interactive fields too, but leaves out bgId, downloading, get_extra
        // and check_version.
        return "GiftBean{" +
                "giftid='" + giftid + '\'' +
                ", giftname='" + giftname + '\'' +
                ", amount=" + amount +
                ", icon='" + icon + '\'' +
                ", pic='" + pic + '\'' +
                ", content='" + content + '\'' +
                ", platform='" + platform + '\'' +
                ", ordernum=" + ordernum +
                ", is_show=" + is_show +
                ", addtime='" + addtime + '\'' +
                ", modtime='" + modtime + '\'' +
                ", discount=" + discount +
                ", subtype=" + subtype +
                ", property=" + property +
                ", relativeInfo=" + relativeInfo +
                ", is_new_guard='" + is_new_guard + '\'' +
                ", new_guard_life='" + new_guard_life + '\'' +
                ", new_guard_level='" + new_guard_level + '\'' +
                ", new_guard_gif='" + new_guard_gif + '\'' +
                ", addGuardTime='" + addGuardTime + '\'' +
                ", localAddTime='" + localAddTime + '\'' +
                ", interactive_info='" + interactive_info + '\'' +
                '}';
    }
}
