/*
 * Carries the envelope of a server reply: an error number and message, consume, md5, a time and
 * the raw data text. fromJSON fills it from the envelope object plus a separately supplied data
 * string, copyField transfers every field onto a BaseBean, and the Parcel methods pass all six
 * fields in a fixed order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class ServerData  implements Parcelable{
	public int errno;
	public String errmsg;
	public int consume;
	public String md5;
	public long time;
	public String data;

	public static void copyField(BaseBean bean, ServerData serverData) {
		bean.errno = serverData.errno;
		bean.errmsg =  serverData.errmsg;
		bean.consume =  serverData.consume;
		bean.md5 = serverData.md5;
		bean.time = serverData.time;
		bean.data = serverData.data;
	}

	/**
	 * jsonObject must be non-null or the first opt call throws; data comes from the argument, not
	 * from the object, and absent keys default to 0 or the optString default.
	 */
	public static ServerData fromJSON(JSONObject jsonObject,String data) {
		ServerData sData =  new ServerData();
		sData.errno = jsonObject.optInt("errno");
		sData.errmsg = jsonObject.optString("errmsg");
		sData.time = jsonObject.optLong("time");
		sData.consume = jsonObject.optInt("consume");
		sData.md5 = jsonObject.optString("md5");
		sData.data = data;
		return sData;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads: errno, errmsg, consume, md5, time, data.
		dest.writeInt(this.errno);
		dest.writeString(this.errmsg);
		dest.writeInt(this.consume);
		dest.writeString(this.md5);
		dest.writeLong(this.time);
		dest.writeString(this.data);
	}

	public ServerData() {
	}

	protected ServerData(Parcel in) {
		this.errno = in.readInt();
		this.errmsg = in.readString();
		this.consume = in.readInt();
		this.md5 = in.readString();
		this.time = in.readLong();
		this.data = in.readString();
	}

	public static final Parcelable.Creator<ServerData> CREATOR = new Parcelable.Creator<ServerData>() {
		@Override
		public ServerData createFromParcel(Parcel source) {
			return new ServerData(source);
		}

		@Override
		public ServerData[] newArray(int size) {
			return new ServerData[size];
		}
	};
}
