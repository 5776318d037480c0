/*
 * Holds a user's id, name, type, captcha, source, notice and linked binds, plus nested anchor and
 * verification beans, and moves them across Android Parcels. The two static flags are shared by
 * every instance and are never parcelled.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorMeBean;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class UserBean extends BaseBean {
	public int type;
	public String mUserId;
	public String mUserName;
	public AuchorMeBean anchorBean;
	public VerifiedInfoBean verifiedInfo;
	public String mRelateId;
	public static boolean needAuth;
	public String captcha;
	public String source;
	public String notice;
	public ArrayList<BindBean> binds;

	/**
	 * This field is not parcelled, so the initializer sets it back to true in every constructor,
	 * including the Parcel one.
	 */
	public boolean mShowToast = true;

	public static boolean tokenFail = false;

	public UserBean(int type) {
		this.type = type;
	}

	public UserBean() {}

	@Override
	public String toString() {
		// verifiedInfo and notice are left out, so they never appear in this text.
		return "UserBean{" +
				"type=" + type +
				", mUserId='" + mUserId + '\'' +
				", mUserName='" + mUserName + '\'' +
				", anchorBean=" + anchorBean +
				", mRelateId='" + mRelateId + '\'' +
				", captcha='" + captcha + '\'' +
				", source='" + source + '\'' +
				", binds=" + binds +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.type);
		dest.writeString(this.mUserId);
		dest.writeString(this.mUserName);
		dest.writeParcelable(this.anchorBean, flags);
		dest.writeString(this.mRelateId);
		dest.writeString(this.captcha);
		dest.writeString(this.source);
		// verifiedInfo comes after source in the stream, not in field order, and the constructor
		// reads it at the same spot. A new field must be added at one matching position on both
		// sides.
		dest.writeParcelable(this.verifiedInfo, flags);
		dest.writeTypedList(this.binds);
		dest.writeString(this.notice);
	}

	protected UserBean(Parcel in) {
		super(in);
		this.type = in.readInt();
		this.mUserId = in.readString();
		this.mUserName = in.readString();
		// readParcelable uses this class loader to find the nested bean's creator; a null
		// anchorBean comes back as null.
		this.anchorBean = in.readParcelable(AuchorMeBean.class.getClassLoader());
		this.mRelateId = in.readString();
		this.captcha = in.readString();
		this.source = in.readString();
		this.verifiedInfo = in.readParcelable(VerifiedInfoBean.class.getClassLoader());
		this.binds = in.createTypedArrayList(BindBean.CREATOR);
		this.notice = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
		@Override
		public UserBean createFromParcel(Parcel source) {
			return new UserBean(source);
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};
}
