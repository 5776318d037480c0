/*
 * Pairs a user object with a flag telling whether an account switch took place, and parcels both
 * itself without a base class.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * 切换账号之后的user
 */

public class ChangeUserBean implements Parcelable {
	public AuchorBean user;
	public boolean isSwitchAccount;

	public ChangeUserBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.user, flags);
		// The boolean goes into the Parcel as one byte, 1 for true and 0 for false; on read, any
		// nonzero byte counts as true.
		dest.writeByte(this.isSwitchAccount ? (byte) 1 : (byte) 0);
	}

	protected ChangeUserBean(Parcel in) {
		// The class loader lets readParcelable find the nested bean's creator; a null user written
		// above is read back as null.
		this.user = in.readParcelable(AuchorBean.class.getClassLoader());
		this.isSwitchAccount = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ChangeUserBean> CREATOR = new Parcelable.Creator<ChangeUserBean>() {
		@Override
		public ChangeUserBean createFromParcel(Parcel source) {
			return new ChangeUserBean(source);
		}

		@Override
		public ChangeUserBean[] newArray(int size) {
			return new ChangeUserBean[size];
		}
	};
}
