/*
 * Models one gift entry as sent by the server, plus client-side UI state such as selection,
 * position, cooldown progress and download status. Most type checks and lookups delegate to
 * `property`. When `property` is null they fall back to false, 0, null or an empty string. A
 * multi-mode gift holds sub-gifts in `multiModelGiftList`. The selected sub-gift id decides which
 * model `getRealGiftModel` returns. `resetMultiModeGiftSelectStatus` syncs each sub-gift's
 * selected flag with that id. `writeToParcel` and the `Parcel` constructor must keep one field
 * order.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.bralefen.bean.comment.GiftBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftModel extends BaseBean {

	/**
	 * These are `subtype` values. `isGift` treats every subtype other than 1, 3 and 4 as a plain
	 * gift, including 5, which `isPKFreeGift` also reports.
	 */
	public static final int TYPE_REDPACKET = 1;
	public static final int TYPE_GIFT = 2;
	public static final int TYPE_SUN = 3;
	public static final int TYPE_WELFARE = 4;

	/**
	 * Not written to the parcel, so a parceled copy starts with these defaults.
	 */
	public int pageIndex = 0;
	public String categoryID = "";

	public int bgId;
	public String giftid;
	public String giftname;
	public long amount;
	public String icon;
	public String pic;
	public String content;
	public String platform;
	public int ordernum;
	public boolean is_show;
	public String addtime;
	public String modtime;
	public long discount;
	public int subtype;
	public GiftPropertyModel property;
	/**
	 * When positive, this overrides `amount` in `getRealAmount`. It is not parceled.
	 */
	private long displayAmount;
	public long mission_id;

	public int quanmaiSize = 1;

	/**
	 * Cooldown counter for PK-free gifts. `resetPKFreeProgress` raises it, and `canSendPKFreeGift`
	 * allows sending only once it is 0 or below.
	 */
	public int progress;


	/**
	 * Selection state is not parceled. For sub-gifts it is set by
	 * `resetMultiModeGiftSelectStatus`.
	 */
	private boolean selected;
	public int position;

	public boolean downloading;//礼物是否正在下载资源

	public String get_extra;
	public String check_version;
	public List<GiftModel> multiModelGiftList;
	/**
	 * Neither the parent link nor the chosen sub-gift id is parceled. A parceled copy has no
	 * parent and no selection until these are set again.
	 */
	private GiftModel parentGiftModel;
	private String selectMultiModeGiftId;
	
	public GiftModel() {
		bgId = 0;
		giftid = "";
		quanmaiSize = 1;
		// The list starts non-null so `setMultiModelGiftList` can clear and refill it in place.
		multiModelGiftList = new ArrayList<>();
		downloading = false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GiftModel giftModel = (GiftModel) obj;
		// Equality needs a non-null `giftid` equal to the other one and the same `amount`. A null
		// `giftid` makes equals false for anything except the same instance.
		if (giftid != null) {
			return giftid.equals(giftModel.giftid) && amount == giftModel.amount;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as `equals`. `amount` is cast to int first. For amount 100 and
		// giftid "a": (100 + 31) * 31 + 97 = 4158.
		int hash = (int) amount + 31;
		hash = hash * 31 + (giftid == null ? 0 : giftid.hashCode());
		return hash;
	}

	public boolean isGift() {
		return subtype != TYPE_SUN && subtype != TYPE_REDPACKET && subtype != TYPE_WELFARE;
	}

	public boolean isRedPacket() {
		return subtype == TYPE_REDPACKET;
	}


	public boolean isWelfare() {
		return subtype == TYPE_WELFARE;
	}

	public boolean isSunGift() {
		return subtype == TYPE_SUN;
	}
	
	public boolean isVoucherGift(){
		// A positive `noble_id` marks a voucher gift.
		return property != null && property.noble_id > 0 ;
	}

	public boolean isNoBuffGift() {
		return property != null && property.no_buff == 1;
	}

	public boolean isEffectGift() {
		return property != null && property.isEffectGift();
	}

	public boolean isPng() {
		return property != null && property.isPngGift();
	}

	public boolean isWebm() {
		return property != null && property.isWebmGift();
	}

	public boolean isFaceU() {
		return property != null && property.isFaceU();
	}

	public boolean isH264() {
		return property != null && property.isH264Gift();
	}

	public boolean isInteractive() {
		return property != null && property.isInteractive();
	}

	public boolean getExtra() {
		// Only the exact string "1" counts. "true" and " 1" do not.
		return TextUtils.equals(get_extra, "1");
	}

	public boolean isRandomGift() {
		// `business_id` is compared against fixed codes here and in the checks for occupy (11),
		// multi-mode (9) and battle (7) gifts.
		return property != null && property.business_id == 10;
	}

	public boolean isClubGift() {
		return property != null && property.isClubGift();
	}

	public boolean isKnightClubGift() {
		return property != null && property.isKnightClbGift();
	}

	public boolean isGuard() {
		return property != null && property.isGuard();
	}


	public boolean isHaoGift() {
		return property != null && property.isBossClubGift();
	}

	public boolean isPKFreeGift() {
		return subtype == 5;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public long getPrice() {
		return amount;
	}

	public long getRealAmount() {
		// Example: amount 100 and displayAmount 80 give 80. A displayAmount of 0 or below gives
		// 100.
		if (displayAmount > 0) {
			return displayAmount;
		}
		return amount;
	}

	public void setDisplayAmount(long amount) {
		this.displayAmount = amount;
	}

	public int getCoolingTime() {
		return property == null ? 0 : property.coolingTime;
	}

	public long getPriceScore() {
		// A PK-free gift without a property falls back to `amount`, just like any other subtype.
		if (isPKFreeGift() && property != null) {
			return property.vote_score;
		} else {
			return amount;
		}
	}

	public float getClubScoreRate() {
		// With no property the rate is 1, which leaves a score unchanged when multiplied by it.
		return property != null ? property.club_score_rate : 1f;
	}

	public int getPKFreeMax() {
		if (isPKFreeGift() && property != null) {
			return property.vote_freeze_seconds;
		} else {
			return 0;
		}
	}

	public boolean canSendPKFreeGift() {
		if (isPKFreeGift()) {
			// Gifts that are not PK-free are never blocked by `progress`.
			return progress <= 0;
		} else {
			return true;
		}
	}

	public void resetPKFreeProgress() {
		// Sets progress one above the freeze length. For example, vote_freeze_seconds 30 gives
		// progress 31. For non-PK gifts the max is 0, so progress becomes 1, which
		// `canSendPKFreeGift` ignores for them.
		progress = getPKFreeMax() + 1;
	}


	public boolean is3DGift() {
		return property == null ? false : property.is3DGift();
	}

	public boolean isVirtualGift() {
		return property == null ? false : property.isVirtualGift();
	}

	public boolean isActivityGift() {
		return property == null ? false : property.isActivityGift();
	}

	public boolean isTitleGift() {
		return property != null && property.isTitleGift();
	}

	public boolean isTuhaoGift() {
		return property != null && property.isTuhaoGift();
	}

	public boolean isLabalGift() {
		return property != null && property.isLabalGift();
	}

	public boolean isUnPenaltyGift() {
		return property != null && property.isUnPenaltyGift();
	}

	public String getAstro() {
		return property == null ? null : property.astro;

	}

	public String getActivityId() {
		return property == null ? null : property.getActivityId();
	}

	public boolean isCalcWelfareNumber() {
		return property != null && property.isCalcWelfareNumber();
	}

	public int getTuhaoGiftLevel() {
		return property != null ? property.getTuhaoGiftLevel() : 0;
	}

	public boolean isPrivilegeGift() {
		return property != null && property.isPrivilegeGift();
	}

	public long getChargeGIftAmount() {
		return property != null ? property.getChargeGiftAmount() : 0;
	}

	public int getMinClubMemberLevel() {
		return property != null ? property.club_member_level : 0;
	}

	public int getMinKnightClubMemberLevel() {
		// `knight_club_level` is a string. A null or non-numeric value makes `parseInt` throw, and
		// the catch turns that into level 0.
		try {
			return property != null ? Integer.parseInt(property.knight_club_level) : 0;
		} catch (Throwable e) {
		}
		return 0;
	}

	public boolean isLuckyBagGift() {
		return property != null && property.isLuckyBagGift();
	}

	public boolean isShowLongClickTag() {
		// Shown only when `keep_toast` is non-empty. A null property yields "" and so false.
		return !TextUtils.isEmpty(getLongClickTagText());
	}

	public String getLongClickTagText() {
		return property != null ? property.keep_toast : "";
	}

	public String getLongClickTagScheme() {
		return property != null ? property.keep_gift_schema : "";
	}

	public String getGiftDesc() {
		// An empty description is normalized to null, so callers test for null only. `hasGiftDesc`
		// applies the same test.
		return property != null && !TextUtils.isEmpty(property.gift_desc) ? property.gift_desc : null;
	}

	public boolean hasGiftDesc() {
		return property != null && !TextUtils.isEmpty(property.gift_desc);
	}

	public String getGiftDescUrl() {
		return property != null && !TextUtils.isEmpty(property.gift_desc_url) ? property.gift_desc_url : null;
	}

	public boolean isOccupyGift() {
		return property != null && property.business_id == 11;
	}

	public boolean isMultiModeGift() {
		return property != null && property.business_id == 9;
	}

	public boolean isBattleGift() {
		return property != null && property.business_id == 7;
	}

	public String getActivitySkipToast() {
		return property == null ? null : property.getActivitySkipToast();
	}

	public String getNotSupportToast() {
		return property == null ? null : property.getNotSupportToast();
	}

	public String getClickToast() {
		return property == null ? null : property.getClickToast();
	}

	public boolean isSupportRepeatSendGift() {
		return property != null && property.repeatGift == 1;
	}

	public long getSurplusNum() {
		return property != null ? property.free_num : 0;
	}

	public boolean isBuffGift() {
		return property != null && !TextUtils.isEmpty(property.buff_type);
	}

	public List<String> bindGiftIds() {
		// Returns null when there is no property or the id string is empty. Otherwise it splits on
		// commas into a fixed-size list that cannot be added to. For example, "a,b," gives [a, b],
		// because `split` drops trailing empty parts.
		List<String> list = null;
		if (property != null && !TextUtils.isEmpty(property.bind_gift_id)) {
			list = Arrays.asList(property.bind_gift_id.split(","));
		}
		return list;
	}

	public String getCoolingToast() {
		return property == null ? null : property.getCoolingToast();
	}

	public String getTag() {
		return property == null ? "" : property.getTag();
	}

	public void setSelectMultiModeGiftId(String giftId) {
		// Only stores the id. Sub-gift selected flags change only when
		// `resetMultiModeGiftSelectStatus` runs.
		this.selectMultiModeGiftId =giftId;
	}

	// an empty id selects the first sub-gift
	private GiftModel getMultiModeGiftModel(String giftid){
		if (multiModelGiftList == null || multiModelGiftList.isEmpty()) {
			return null;
		}
		if (TextUtils.isEmpty(giftid)){
			return multiModelGiftList.get(0);
		}
		// An id that matches no sub-gift yields null, so `getRealGiftModel` falls back to the
		// parent itself.
		for (GiftModel giftModel : multiModelGiftList) {
			if (TextUtils.equals(giftModel.giftid,giftid)){
				return giftModel;
			}
		}
		return null;
	}

	public void resetMultiModeGiftSelectStatus(){
		if (isMultiModeGift()){
			if (multiModelGiftList == null || multiModelGiftList.isEmpty()) {
				return;
			}
			// With no stored selection, the first sub-gift that has a non-empty id is adopted as
			// the selection. Then only sub-gifts with that id end up selected and the rest are
			// cleared. For example, ids [a, b] and no selection leave selection "a": a is
			// selected, b is not.
			for (GiftModel modeGiftModel : multiModelGiftList) {
				if (TextUtils.isEmpty(selectMultiModeGiftId)){
					selectMultiModeGiftId = modeGiftModel.giftid;
				}
				modeGiftModel.setSelected(TextUtils.equals(modeGiftModel.giftid,selectMultiModeGiftId));
			}
		}
	}

	public GiftModel getRealGiftModel(){
		// Non-multi-mode gifts, and multi-mode gifts with no matching sub-gift, return this
		// object.
		if (isMultiModeGift()){
			GiftModel giftModel = getMultiModeGiftModel(selectMultiModeGiftId);
			if (giftModel!=null){
				return giftModel;
			}
		}
		return this;
	}

	public void setMultiModelGiftList(List<GiftModel> multiModelGiftList) {
		// The contents are copied into this model's own list, so later changes to the caller's
		// list do not reach it. A null argument makes `addAll` throw.
		this.multiModelGiftList.clear();
		this.multiModelGiftList.addAll(multiModelGiftList);
	}

	public void setParentGiftModel(GiftModel parentGiftModel) {
		this.parentGiftModel = parentGiftModel;
	}

	public GiftModel getParentGiftModel() {
		// A gift without a parent is its own parent, so callers always get a non-null model.
		return parentGiftModel !=null ? parentGiftModel : this;
	}

	public GiftBean toGiftBean() {
		// Copies only the server-side fields. Client state such as progress, quanmaiSize, tempPay,
		// mission_id and the sub-gift list is not carried into the `GiftBean`.
		GiftBean bean = new GiftBean();
		bean.giftid = giftid;
		bean.bgId = bgId;
		bean.giftname = giftname;
		bean.amount = amount;
		bean.icon = icon;
		bean.pic = pic;
		bean.content = content;
		bean.platform = platform;
		bean.ordernum = ordernum;
		bean.is_show = is_show;

		bean.addtime = addtime;
		bean.modtime = modtime;
		bean.discount = discount;
		bean.subtype = subtype;
		// A null property leaves the bean without a property, like the null-guarded accessors
		// above.
		bean.property = property == null ? null : property.toPropertyBean();
		bean.get_extra = get_extra;
		bean.check_version = check_version;
		return bean;
	}

	@Override
	public String toString() {
		return "GiftModel{" +
				"bgId=" + bgId +
				", giftid='" + giftid + '\'' +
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
				", downloading=" + downloading +
				", quanmaiSize=" + quanmaiSize +
				", get_extra=" + get_extra +
				", check_version=" + check_version +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base state goes first. After that the order must match the `Parcel` constructor field
		// for field, including `tempPay` right after `quanmaiSize`.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.progress);
		dest.writeInt(this.bgId);
		dest.writeString(this.giftid);
		dest.writeString(this.giftname);
		dest.writeLong(this.amount);
		dest.writeInt(this.quanmaiSize);
		dest.writeLong(this.tempPay);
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
		dest.writeParcelable(this.property, flags);
		dest.writeByte(this.downloading ? (byte) 1 : (byte) 0);
		dest.writeLong(this.mission_id);
		dest.writeString(this.get_extra);
		dest.writeString(this.check_version);
		dest.writeTypedList(this.multiModelGiftList);
	}

	@Expose
	public long tempPay;

	protected GiftModel(Parcel in) {
		super(in);
		this.progress = in.readInt();
		this.bgId = in.readInt();
		this.giftid = in.readString();
		this.giftname = in.readString();
		this.amount = in.readLong();
		this.quanmaiSize = in.readInt();
		this.tempPay = in.readLong();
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
		this.property = in.readParcelable(GiftPropertyModel.class.getClassLoader());
		this.downloading = in.readByte() != 0;
		this.mission_id = in.readLong();
		this.get_extra = in.readString();
		this.check_version = in.readString();
		// Sub-gifts are rebuilt with this same `CREATOR`, so each sub-gift also restores its own
		// sub-list.
		this.multiModelGiftList = in.createTypedArrayList(GiftModel.CREATOR);
	}

	public static final Parcelable.Creator<GiftModel> CREATOR = new Parcelable.Creator<GiftModel>() {
		@Override
		public GiftModel createFromParcel(Parcel source) {
			return new GiftModel(source);
		}

		@Override
		public GiftModel[] newArray(int size) {
			return new GiftModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
