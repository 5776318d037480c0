/*
 * Holds one noble tier's configuration: names and images, pricing and renewal strings, voucher
 * awards, expiry times, a show flag, a level and a nested PrivilegePropertyBean. Most of its
 * methods read one sub-object of privilege_property. They check both privilege_property and the
 * sub-object for null, then report a flag, a value or a fallback. writeToParcel and the Parcel
 * constructor copy every field in one fixed order, ending with the nested privilege object, so the
 * two must change together.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

public class NobilityConfigurationBean implements Parcelable {

    /**
     * Prices, discounts, vouchers and times are all kept as strings. This class does no parsing or
     * arithmetic on any of them.
     */
    private String id;
    private String noble_name;
    private String noble_icon;
    private String noble_pic;
    private String amount;
    private String discount;
    private String award_voucher;
    private String award_discount_voucher;
    private String renewal_amt;
    private String renewal_dis_amt;
    private String renewal_award_voucher;
    private String renewal_award_dis_voucher;
    private String noble_expire_time;
    private String voucher_expire_time;
    /**
     * Read as a flag by isShow, where only the value 1 counts as shown.
     */
    private int is_show;
    private int level;
    private String addtime;
    private String modtime;
    /**
     * Public and possibly null. Every accessor below that reads it tests it for null before
     * touching a sub-object.
     */
    public PrivilegePropertyBean privilege_property;

    public NobilityConfigurationBean() {
    }

    public String getId() {
        return id;
    }

    public String getNobleName() {
        return noble_name;
    }

    public String getNobleIcon() {
        return noble_icon;
    }

    public String getNoblePic() {
        return noble_pic;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getAwardVoucher() {
        return award_voucher;
    }

    public String getAwardDiscountVoucher() {
        return award_discount_voucher;
    }

    public String getNobleExpireTime() {
        return noble_expire_time;
    }

    public String getVoucherExpireTime() {
        return voucher_expire_time;
    }

    /**
     * Any value other than 1, such as 0 or 2, returns false.
     */
    public boolean isShow() {
        return is_show == 1;
    }

    public int getLevel() {
        return level;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getModtime() {
        return modtime;
    }


    public String getRenewalAmt() {
        return renewal_amt;
    }

    public String getRenewalDisAmt() {
        return renewal_dis_amt;
    }

    public String getRenewalAwardVoucher() {
        return renewal_award_voucher;
    }

    public String getRenewalAwardDisVoucher() {
        return renewal_award_dis_voucher;
    }
    /**
     * Reads the icon from the privilege's noble_pic sub-object, not from this class's noble_pic
     * string field. Returns null when either level is missing.
     */
    public String getNoblePicIcon(){
        return privilege_property != null &&privilege_property.noble_pic != null ? privilege_property.noble_pic.getIcon() : null;
    }
    /**
     * Each IsOpen method returns true only when privilege_property and its named sub-object both
     * exist and that sub-object reports itself open. A missing sub-object therefore reads the same
     * as a closed one.
     */
    public boolean welcomeIsOpen(){
        return privilege_property != null && privilege_property.welcome != null &&privilege_property.welcome.isOpen();
    }
    public boolean borderIsOpen(){
        return privilege_property != null && privilege_property.border != null && privilege_property.border.isOpen();
    }

    public boolean chatSkinIsOpen(){
        return privilege_property != null && privilege_property.chat_skin != null && privilege_property.chat_skin.isOpen();
    }
    public boolean vipServiceIsOpen(){
        return privilege_property != null && privilege_property.vip_service != null && privilege_property.vip_service.isOpen();
    }
    public boolean lowAccessIsOpen(){
        return privilege_property != null && privilege_property.low_access != null && privilege_property.low_access.isOpen();
    }
    public boolean experienceSpeedIsOpen(){
        return privilege_property != null && privilege_property.experience_speed != null && privilege_property.experience_speed.isOpen();
    }
    public boolean medalIsOpen(){
        return privilege_property != null && privilege_property.medal != null && privilege_property.medal.isOpen();
    }
    public boolean mountsIsOpen(){
        return privilege_property != null && privilege_property.mounts != null && privilege_property.mounts.isOpen();
    }
    public boolean rankHideIsOpen(){
        return privilege_property != null && privilege_property.rank_hide != null && privilege_property.rank_hide.isOpen();
    }
    public boolean mSequenceIsOpen(){
        return privilege_property != null && privilege_property.m_sequence != null && privilege_property.m_sequence.isOpen();
    }
    public boolean followingsHideIsOpen(){
        return privilege_property != null && privilege_property.followings_hide != null && privilege_property.followings_hide.isOpen();
    }
    /**
     * Reads the followings_stranger_hide sub-object, whose name differs from the method name.
     */
    public boolean followingStrangerHideIsOpen(){
        return privilege_property != null && privilege_property.followings_stranger_hide != null && privilege_property.followings_stranger_hide.isOpen();
    }
    public boolean fontColorIsOpen(){
        return privilege_property != null && privilege_property.font_color != null && privilege_property.font_color.isOpen();
    }
    public boolean hideRecordIsOpen(){
        return privilege_property != null && privilege_property.hide_record != null && privilege_property.hide_record.isOpen();
    }
    public boolean preventKickIsOpen(){
        return privilege_property != null && privilege_property.prevent_kick != null && privilege_property.prevent_kick.isOpen();
    }
    /**
     * Checks only the open state. NobilityConfigHelper.getNameplateDrawableId reads the same
     * sub-object's resource name without looking at this flag.
     */
    public boolean nameplateIsOpen(){
        return privilege_property != null && privilege_property.noble_nameplate != null && privilege_property.noble_nameplate.isOpen();
    }
    public boolean prominentyIsOpen(){
        return privilege_property != null && privilege_property.prominenty != null && privilege_property.prominenty.isOpen();
    }
    public boolean mysteryManIsOpen(){
        return privilege_property != null && privilege_property.mystery_man != null && privilege_property.mystery_man.isOpen();
    }
    public boolean giftBroadcastIsOpen(){
        return privilege_property != null && privilege_property.gift_broadcast != null && privilege_property.gift_broadcast.isOpen();
    }
    public boolean giftIsOpen(){
        return privilege_property != null && privilege_property.gift != null && privilege_property.gift.isOpen();
    }
    /**
     * Missing data yields an empty string here, while the chat-skin and mystery-man getters below
     * yield null. Callers must handle both kinds of absence.
     */
    public String getVipServiceText(){
        return privilege_property != null &&privilege_property.vip_service != null ? privilege_property.vip_service.getText() :"";
    }
    /**
     * Left and right skin resources come from the same chat_skin sub-object, and both are null
     * when it is absent.
     */
    public String getChatLeftResource(){
        return privilege_property != null &&privilege_property.chat_skin != null ? privilege_property.chat_skin.getResourceLeft() : null;
    }
    public String getChatRightResource(){
        return privilege_property != null &&privilege_property.chat_skin != null  ? privilege_property.chat_skin.getResourceRight() :null;
    }
    /**
     * The default covers only a missing privilege_property or prominenty. When the sub-object
     * exists, whatever its getColor returns is passed through unchanged.
     */
    public String getProminentyColor(){
        return privilege_property != null &&privilege_property.prominenty != null ? privilege_property.prominenty.getColor() : getProminentyColorDefaultColor();
    }
    /**
     * Holds the same literal as getFontColorDefaultColor. The two are separate methods, so
     * changing one leaves the other as it is.
     */
    public String getProminentyColorDefaultColor(){
        return "#3c3c3c";
    }
    /**
     * The scale stays a string; with no experience_speed data the result is "0%".
     */
    public String getExperienceSpeedScale(){
        return privilege_property != null &&privilege_property.experience_speed != null ? privilege_property.experience_speed.getScale() : getExperienceSpeedScaleDefault();
    }
    public String getExperienceSpeedScaleDefault(){
        return "0%";
    }

    /**
     * Same fallback rule as getProminentyColor, using the font_color sub-object and
     * getFontColorDefaultColor.
     */
    public String getFontColorColor(){
        return privilege_property != null &&privilege_property.font_color != null ? privilege_property.font_color.getColor() : getFontColorDefaultColor();
    }
    public String getFontColorDefaultColor(){
        return "#3c3c3c";
    }
    /**
     * The three equipment-id getters return an empty string, not null, when their sub-object is
     * missing.
     */
    public String getBrderEquipmentId(){
        return privilege_property != null && privilege_property.border != null ? privilege_property.border.getEquipmentId() : "";
    }
    public String getMedalEquipmentId(){
        return privilege_property != null && privilege_property.medal != null ? privilege_property.medal.getEquipmentId() : "";
    }
    public String getMountsEquipmentId(){
        return privilege_property != null && privilege_property.mounts != null ? privilege_property.mounts.getEquipmentId() : "";
    }
    /**
     * The three mystery-man getters share one null test and return null when the sub-object is
     * missing.
     */
    public String getMysteryManIcon(){
        return privilege_property != null && privilege_property.mystery_man != null ? privilege_property.mystery_man.getIcon() : null;
    }
    public String getMysteryManText(){
        return privilege_property != null && privilege_property.mystery_man != null ? privilege_property.mystery_man.getText() : null;
    }
    public String getMysteryManNickname(){
        return privilege_property != null && privilege_property.mystery_man != null ? privilege_property.mystery_man.getNickname() : null;
    }
    /**
     * Returns the gift_broadcast resource name, or an empty string when it is absent. The name is
     * not turned into a resource id here.
     */
    public String getNobleGiftBroadcastIconRes(){
        return privilege_property != null && privilege_property.gift_broadcast != null ? privilege_property.gift_broadcast.getResourceName() : "";
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.noble_name);
        dest.writeString(this.noble_icon);
        dest.writeString(this.noble_pic);
        dest.writeString(this.amount);
        dest.writeString(this.discount);
        dest.writeString(this.award_voucher);
        dest.writeString(this.award_discount_voucher);
        dest.writeString(this.renewal_amt);
        dest.writeString(this.renewal_dis_amt);
        dest.writeString(this.renewal_award_voucher);
        dest.writeString(this.renewal_award_dis_voucher);
        dest.writeString(this.noble_expire_time);
        dest.writeString(this.voucher_expire_time);
        // The two ints sit between the expiry strings and addtime. The constructor reads them with
        // readInt at the same position.
        dest.writeInt(this.is_show);
        dest.writeInt(this.level);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        // writeParcelable records the class name before the object and accepts null, so a bean
        // without privilege data still round-trips.
        dest.writeParcelable(this.privilege_property, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering, adding or removing
     * a field on one side only shifts every later read.
     */
    protected NobilityConfigurationBean(Parcel in) {
        this.id = in.readString();
        this.noble_name = in.readString();
        this.noble_icon = in.readString();
        this.noble_pic = in.readString();
        this.amount = in.readString();
        this.discount = in.readString();
        this.award_voucher = in.readString();
        this.award_discount_voucher = in.readString();
        this.renewal_amt = in.readString();
        this.renewal_dis_amt = in.readString();
        this.renewal_award_voucher = in.readString();
        this.renewal_award_dis_voucher = in.readString();
        this.noble_expire_time = in.readString();
        this.voucher_expire_time = in.readString();
        this.is_show = in.readInt();
        this.level = in.readInt();
        this.addtime = in.readString();
        this.modtime = in.readString();
        // The PrivilegePropertyBean class loader is passed so the class named in the parcel can be
        // found when unparcelling.
        this.privilege_property = in.readParcelable(PrivilegePropertyBean.class.getClassLoader());
    }

    /**
     * Used by Parcel and by NobilityBean's createTypedArrayList to rebuild entries. newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<NobilityConfigurationBean> CREATOR = new Creator<NobilityConfigurationBean>() {
        @Override
        public NobilityConfigurationBean createFromParcel(Parcel source) {
            return new NobilityConfigurationBean(source);
        }

        @Override
        public NobilityConfigurationBean[] newArray(int size) {
            return new NobilityConfigurationBean[size];
        }
    };
}
