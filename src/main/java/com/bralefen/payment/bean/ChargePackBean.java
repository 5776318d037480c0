/*
 * Wraps the list of charge packs returned by the server, together with totalnum and an isnew flag.
 * isNewPayCenter returns true only when isnew is exactly 1, so the default 0 or any other value
 * gives false. Parcelling writes the BaseBean fields, then totalnum, the pack list and isnew, and
 * the Parcel constructor reads them back in that order.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 服务器请求充值项的返回结果实体类，只不过是对{@link com.bralefen.payment.bean.ChargePackItem}的一次包装
 */
public class ChargePackBean extends BaseBean {

	public String totalnum;
	public List<ChargePackItem> pack_list;
	public int isnew = 0;

	public ChargePackBean() {
		super();
	}

	public boolean isNewPayCenter() {
		return isnew == 1;
	}

	@Override
	public String toString() {
		return "ChargePackBean{" +
				"totalnum='" + totalnum + '\'' +
				", pack_list=" + pack_list +
				", isnew=" + isnew +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.totalnum);
		dest.writeTypedList(this.pack_list);
		dest.writeInt(this.isnew);
	}

	protected ChargePackBean(Parcel in) {
		super(in);
		this.totalnum = in.readString();
		this.pack_list = in.createTypedArrayList(ChargePackItem.CREATOR);
		this.isnew = in.readInt();
	}

	public static final Parcelable.Creator<ChargePackBean> CREATOR = new Parcelable.Creator<ChargePackBean>() {
		@Override
		public ChargePackBean createFromParcel(Parcel source) {
			return new ChargePackBean(source);
		}

		@Override
		public ChargePackBean[] newArray(int size) {
			return new ChargePackBean[size];
		}
	};
}
