/*
 * Describes one charge pack as the server sends it, with every field kept as a string.
 * getAmountValue and getRMBValue turn amount and rmb into numbers and return 0 instead of throwing
 * when a string cannot be parsed. The six strings are parcelled and read back in one fixed order.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于描述充值中某一项充值套餐
 */
public class ChargePackItem implements Parcelable {

	public String pack_id;
	public String pack_name;
	public String amount;
	public String rmb;
	public String pack_desc;
	public String platform;

	public ChargePackItem() {
	}

	/**
	 * amount must be a whole number: "100" gives 100, while "100.5" or null gives 0.
	 */
	public long getAmountValue() {
		long value;
		try {
			value = Long.parseLong(amount);
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}

	/**
	 * 将服务器返回的人民币数值解析为float，解析失败时返回0
	 */
	public float getRMBValue() {
		// Float.parseFloat accepts decimals, so "6.00" gives 6.0. A null rmb throws
		// NullPointerException and "" throws NumberFormatException; both are caught and give 0.
		float value;
		try {
			value = Float.parseFloat(rmb);
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}

	@Override
	public String toString() {
		return "ChargePackItem{" +
				"pack_id='" + pack_id + '\'' +
				", pack_name='" + pack_name + '\'' +
				", amount='" + amount + '\'' +
				", rmb='" + rmb + '\'' +
				", pack_desc='" + pack_desc + '\'' +
				", platform='" + platform + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.pack_id);
		dest.writeString(this.pack_name);
		dest.writeString(this.amount);
		dest.writeString(this.rmb);
		dest.writeString(this.pack_desc);
		dest.writeString(this.platform);
	}

	protected ChargePackItem(Parcel in) {
		this.pack_id = in.readString();
		this.pack_name = in.readString();
		this.amount = in.readString();
		this.rmb = in.readString();
		this.pack_desc = in.readString();
		this.platform = in.readString();
	}

	public static final Parcelable.Creator<ChargePackItem> CREATOR = new Parcelable.Creator<ChargePackItem>() {
		@Override
		public ChargePackItem createFromParcel(Parcel source) {
			return new ChargePackItem(source);
		}

		@Override
		public ChargePackItem[] newArray(int size) {
			return new ChargePackItem[size];
		}
	};
}
