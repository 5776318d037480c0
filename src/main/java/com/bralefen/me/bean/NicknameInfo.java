/*
 * Wraps one InfoBean that holds an int times, price, item_num, warm_tip and a list of ConfigBean
 * entries, each with string times, price and desc. InfoBean and ConfigBean are both Parcelable,
 * and each keeps the same write and read order.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class NicknameInfo extends BaseBean {
	public InfoBean info;

	public static class InfoBean implements Parcelable {
		public InfoBean() {
			super();
		}

		/**
		 * times is an int here, while ConfigBean declares its own times as a string.
		 */
		public int times;
		public String price;
		public String item_num;
		public String warm_tip;
		public List<ConfigBean> config;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.times);
			dest.writeString(this.price);
			dest.writeString(this.item_num);
			dest.writeString(this.warm_tip);
			// The config list goes last, after the four scalar fields, and the constructor reads
			// it last through ConfigBean.CREATOR.
			dest.writeTypedList(config);
		}

		protected InfoBean(Parcel in) {
			this.times = in.readInt();
			this.price = in.readString();
			this.item_num = in.readString();
			this.warm_tip = in.readString();
			// A config list written as null reads back as null.
			this.config = in.createTypedArrayList(ConfigBean.CREATOR);
		}

		public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
			@Override
			public InfoBean createFromParcel(Parcel source) {
				return new InfoBean(source);
			}

			@Override
			public InfoBean[] newArray(int size) {
				return new InfoBean[size];
			}
		};

		public static class ConfigBean implements Parcelable {
			public ConfigBean() {
				super();
			}

			public String times;
			public String price;
			public String desc;

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// Three strings in the order times, price, desc, which the Parcel constructor
				// reads in the same order.
				dest.writeString(this.times);
				dest.writeString(this.price);
				dest.writeString(this.desc);
			}

			protected ConfigBean(Parcel in) {
				this.times = in.readString();
				this.price = in.readString();
				this.desc = in.readString();
			}

			public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
				@Override
				public ConfigBean createFromParcel(Parcel source) {
					return new ConfigBean(source);
				}

				@Override
				public ConfigBean[] newArray(int size) {
					return new ConfigBean[size];
				}
			};
		}
	}
}
