/*
 * Holds an official-account push. parse reads the display fields, the sender JSON, batchid and the
 * silence flag, decodes the sender to fill the inherited sendUserId, and derives the notification
 * id from the inherited trace id. convert repeats the sender decoding from senderJson and logs a
 * failure instead of throwing. The parcel reads fields back in the order they were written, after
 * the base class part.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class PushOfficialBean extends BasePushMessage {
	/**
	 * parse never sets action; it is carried only through the parcel and toString.
	 */
	public int action;
	public String senderJson;
	public int innertype;
	public int status;
	public AuchorBean sender;
	public String title;
	public String contents;
	public String scheme;
	public String cover;
	public String creatime;
	public boolean silence;


	@Override
	public void convert() {
		// Any exception from decoding is caught and logged to both the debug log and the file
		// logger. sender and sendUserId keep whatever they held before the failing step.
		try {
			if (!TextUtils.isEmpty(senderJson)) {
				sender = JSONUtils.fromJson(AuchorBean.class,senderJson);
			}
			if (sender != null && !TextUtils.isEmpty(sender.uid)) {
				this.sendUserId = sender.uid;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LivingLog.logDebug("zhang-pushofficial", "findlastbean error0: "+e.toString());
			LogManagerLite.getInstance().log("findlastbean error0: "+e.toString());
		}
	}

	@Override
	public void parse(JSONObject object) {
		super.parse(object);
		title = object.optString("title");
		contents = object.optString("contents");
		scheme = object.optString("scheme");
		// org.json's optString turns a JSON null into the text "null", so this maps it back to an
		// empty scheme.
		if("null".equals(scheme)){
			scheme = "";
		}
		creatime = object.optString("creatime");
		innertype = object.optInt("innertype");
		status = object.optInt("status");
		cover = object.optString("cover");
		senderJson = object.optString("sender");
		batchid = object.optString("batchid");
		// optBoolean gives false when silence is absent or not a boolean.
		silence = object.optBoolean("silence");
		if (!TextUtils.isEmpty(senderJson)) {
			sender = JSONUtils.fromJson(AuchorBean.class,senderJson);
		}
		if (sender != null && !TextUtils.isEmpty(sender.uid)) {
			this.sendUserId = sender.uid;
		}
		// The notification id comes from the trace id set by the base parse, so pushes with the
		// same trace id share one id.
		mnID = mTraceid.hashCode();
	}

	@Override
	public String toString() {
		return "PushOfficialBean{" +
				"action=" + action +
				", senderJson='" + senderJson + '\'' +
				", innertype=" + innertype +
				", status=" + status +
				", sender=" + sender +
				", title='" + title + '\'' +
				", contents='" + contents + '\'' +
				", scheme='" + scheme + '\'' +
				", creatime='" + creatime + '\'' +
				", silence='" + silence + '\'' +
				'}';
	}

	/**
	 * batchid is not written here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.action);
		dest.writeString(this.senderJson);
		dest.writeParcelable(this.sender, flags);
		dest.writeString(this.title);
		dest.writeString(this.contents);
		dest.writeString(this.scheme);
		dest.writeString(this.creatime);
		dest.writeInt(this.innertype);
		dest.writeInt(this.status);
		dest.writeString(this.cover);
		// Written last as one byte, and the constructor reads it last, treating nonzero as true.
		dest.writeByte(this.silence ? (byte) 1 : (byte) 0);
	}

	public PushOfficialBean() {
	}

	protected PushOfficialBean(Parcel in) {
		super(in);
		this.action = in.readInt();
		this.senderJson = in.readString();
		this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
		this.title = in.readString();
		this.contents = in.readString();
		this.scheme = in.readString();
		this.creatime = in.readString();
		this.innertype = in.readInt();
		this.status = in.readInt();
		this.cover = in.readString();
		this.silence = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PushOfficialBean> CREATOR = new Parcelable.Creator<PushOfficialBean>() {
		@Override
		public PushOfficialBean createFromParcel(Parcel source) {
			return new PushOfficialBean(source);
		}

		@Override
		public PushOfficialBean[] newArray(int size) {
			return new PushOfficialBean[size];
		}
	};
}
