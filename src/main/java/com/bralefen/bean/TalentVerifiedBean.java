/*
 * Holds a URL and display text and passes both through a parcel after BaseBean's own fields.
 */
package com.bralefen.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class TalentVerifiedBean extends BaseBean {

	/**
	 * Reads url and then display after BaseBean's fields. This order must stay in step with
	 * writeToParcel, because a parcel carries values by position, not by field name.
	 */
	protected TalentVerifiedBean(Parcel in) {
		super(in);
		url = in.readString();
		display = in.readString();
	}

	public static final Creator<TalentVerifiedBean> CREATOR = new Creator<TalentVerifiedBean>() {
		@Override
		public TalentVerifiedBean createFromParcel(Parcel in) {
			return new TalentVerifiedBean(in);
		}

		@Override
		public TalentVerifiedBean[] newArray(int size) {
			return new TalentVerifiedBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String url;
	public String display;

	public String getDisplay() {
		return display;
	}

	public String getUrl() {
		return url;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "TalentVerifiedBean{" +
				"url='" + url + '\'' +
				", display='" + display + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(url);
		dest.writeString(display);
	}
}
