/*
 * Holds a push that parse fills from JSON, including an optional richData block, then saves
 * through UrgentActivityManager on another thread. PushRichData is a Parcelable holding bg, img,
 * title and subtitle strings; JSONUtils builds it from JSON, and it is nested inside this bean's
 * parcel. The bean's parcel carries display_img, scheme, both times and richData after the base
 * fields.
 */
package com.bralefen.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.thread.ThreadUtils;

import org.json.JSONObject;

public class PushUrgentBean extends BasePushMessage {
	public String display_img;
	public String scheme;
	public long creatime;
	public long endtime;
	public JSONObject mPushJson;
	public PushRichData richData;

    /**
     * Has only a Parcel constructor, so in the code shown its instances come from
     * JSONUtils.fromJson or CREATOR.
     */
    public static class PushRichData implements Parcelable {
        public String bg;
        public String img;
        public String title;
        public String subtitle;

        /**
         * Reads in the order writeToParcel writes: bg, img, title, subtitle.
         */
        protected PushRichData(Parcel in) {
            bg = in.readString();
            img = in.readString();
            title = in.readString();
            subtitle = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bg);
            dest.writeString(img);
            dest.writeString(title);
            dest.writeString(subtitle);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PushRichData> CREATOR = new Creator<PushRichData>() {
            @Override
            public PushRichData createFromParcel(Parcel in) {
                return new PushRichData(in);
            }

            @Override
            public PushRichData[] newArray(int size) {
                return new PushRichData[size];
            }
        };
    }

	public void parse(JSONObject push) {
		super.parse(push);
		mPushJson = push;
		display_img = push.optString("display_img");
		scheme = push.optString("scheme");
		creatime = push.optLong("creatime");
		endtime = push.optLong("endtime");

        // richData stays null unless the key exists and holds an object; that object is turned
        // back into a string for JSONUtils.
        if (push.has("richData")) {
            JSONObject json = push.optJSONObject("richData");
            if (json != null) {
                richData = JSONUtils.fromJson(PushRichData.class, json.toString());
            }
        }

		if (push != null) {
			LogManagerLite.getInstance().log("morgan: 收到热门挂件Push消息" + push.toString());
		}
        // Saving is handed to ThreadUtils and runs on another thread, so parse returns before the
        // save happens; each parse call triggers one save of this bean.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                UrgentActivityManager.getInstance().savePushUrgent(PushUrgentBean.this);
            }
        });
	}

	public PushUrgentBean() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * mPushJson is not written, so a bean read from a Parcel has it null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.display_img);
		dest.writeString(this.scheme);
		dest.writeLong(this.creatime);
		dest.writeLong(this.endtime);
		// richData may be null; writeParcelable records that, and the Parcel constructor then
		// reads null back.
		dest.writeParcelable(this.richData, flags);
	}

	/**
	 * Reads must follow writeToParcel order: display_img, scheme, creatime, endtime, richData.
	 */
	protected PushUrgentBean(Parcel in) {
		super(in);
		this.display_img = in.readString();
		this.scheme = in.readString();
		this.creatime = in.readLong();
		this.endtime = in.readLong();
		this.richData = in.readParcelable(PushRichData.class.getClassLoader());
	}

	public static final Parcelable.Creator<PushUrgentBean> CREATOR = new Parcelable.Creator<PushUrgentBean>() {
		public PushUrgentBean createFromParcel(Parcel source) {
			return new PushUrgentBean(source);
		}

		public PushUrgentBean[] newArray(int size) {
			return new PushUrgentBean[size];
		}
	};
}
