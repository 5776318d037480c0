/*
 * Holds a noble-rank upgrade push. parse reads jump_url, next_up_content and res_show_time
 * directly, and hands the nested noble_config and noble_up_res objects to the static parseJson of
 * the two inner Parcelable classes. Each of the three classes writes and reads its own fields in
 * one fixed order. The two inner objects are nested in the outer parcel through writeParcelable
 * and readParcelable.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushNobleBean extends BasePushMessage {

	/**
	 * 跳转url
	*/
	public String jump_url;
	/**
	 * 下个等级内容
	*/
	public String next_up_content;
	/**
	 * 资源显示时间
	*/
	public long res_show_time;
	/**
	 * 贵族配置
	*/
	public NobleConfigInfo noble_config;
	/**
	 * 贵族升级资源
	*/
	public NobleUpResInfo noble_up_res;

    /**
     * Nested level configuration, built either from JSON by parseJson or from a parcel by the
     * protected constructor.
     */
    public static class NobleConfigInfo implements Parcelable {
        public String id;
        public long level;
        /**
         * 贵族配置图
         */
        public String noble_pic;
        /**
         * 贵族icon
         */
        public String noble_icon;
        /**
         * 贵族名称
         */
        public String noble_text;

        /**
         * Returns null for a missing object, so callers get a null noble_config rather than an
         * empty one. Missing keys inside the object give empty strings and level 0.
         */
        public static NobleConfigInfo parseJson(JSONObject object) {
            if (object == null)
                return null;
            NobleConfigInfo info = new NobleConfigInfo();
            info.id = object.optString("id");
            // level is read as an int and stored in the long field, and the parcel carries it as a
            // long.
            info.level = object.optInt("level");
            info.noble_pic = object.optString("noble_pic");
            info.noble_icon = object.optString("noble_icon");
            info.noble_text = object.optString("noble_text");
            return info;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel constructor reads these five fields in this same order, so changing one
            // side requires changing the other.
            dest.writeString(this.id);
            dest.writeLong(this.level);
            dest.writeString(this.noble_pic);
            dest.writeString(this.noble_icon);
            dest.writeString(this.noble_text);
        }

        public NobleConfigInfo() {
        }
	
        protected NobleConfigInfo(Parcel in) {
            this.id = in.readString();
            this.level = in.readLong();
            this.noble_pic = in.readString();
            this.noble_icon = in.readString();
            this.noble_text = in.readString();
        }

        public static final Parcelable.Creator<NobleConfigInfo> CREATOR = new Parcelable.Creator<NobleConfigInfo>() {
            @Override
            public NobleConfigInfo createFromParcel(Parcel source) {
                return new NobleConfigInfo(source);
            }

            @Override
            public NobleConfigInfo[] newArray(int size) {
                return new NobleConfigInfo[size];
            }
        };
    }

    /**
     * Nested upgrade resource holding an id, a url and an extension string, all kept as plain
     * strings.
     */
    public static class NobleUpResInfo implements Parcelable {
        /**
         * 扩展
         */
        public String res_ext;
        /**
         * 资源ID
         */
        public String res_id;
        public String res_url;

        /**
         * Same contract as NobleConfigInfo.parseJson: null in gives null out, and absent keys
         * become empty strings.
         */
        public static NobleUpResInfo parseJson(JSONObject object) {
            if (object == null)
                return null;
            NobleUpResInfo info = new NobleUpResInfo();
            info.res_ext = object.optString("res_ext");
            info.res_id = object.optString("res_id");
            info.res_url = object.optString("res_url");
            return info;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.res_ext);
            dest.writeString(this.res_id);
            dest.writeString(this.res_url);
        }

        public NobleUpResInfo() {
        }
	
        protected NobleUpResInfo(Parcel in) {
            this.res_ext = in.readString();
            this.res_id = in.readString();
            this.res_url = in.readString();
        }

        public static final Parcelable.Creator<NobleUpResInfo> CREATOR = new Parcelable.Creator<NobleUpResInfo>() {
            @Override
            public NobleUpResInfo createFromParcel(Parcel source) {
                return new NobleUpResInfo(source);
            }

            @Override
            public NobleUpResInfo[] newArray(int size) {
                return new NobleUpResInfo[size];
            }
        };
    }
	
	/**
	 * Parcel uses this creator to rebuild the outer bean through the protected parcel constructor.
	 */
	public static final Parcelable.Creator<PushNobleBean> CREATOR = new Parcelable.Creator<PushNobleBean>() {
		@Override
		public PushNobleBean createFromParcel(Parcel source) {
			return new PushNobleBean(source);
		}

		@Override
		public PushNobleBean[] newArray(int size) {
			return new PushNobleBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is jump_url, next_up_content, res_show_time, then the two nested objects. The
		// parcel constructor reads in exactly this order.
		dest.writeString(this.jump_url);
		dest.writeString(this.next_up_content);
		dest.writeLong(this.res_show_time);
		// writeParcelable stores the object's class name along with it. A null noble_config or
		// noble_up_res is written as a null marker and read back as null.
		dest.writeParcelable(this.noble_config, flags);
		dest.writeParcelable(this.noble_up_res, flags);
	}

	public PushNobleBean() {
	}

	protected PushNobleBean(Parcel in) {
		this.jump_url = in.readString();
		this.next_up_content = in.readString();
		this.res_show_time = in.readLong();
		// Each nested object needs its own class's loader so that readParcelable can find its
		// CREATOR.
		this.noble_config = in.readParcelable(NobleConfigInfo.class.getClassLoader());
		this.noble_up_res = in.readParcelable(NobleUpResInfo.class.getClassLoader());
	}

    @Override
    public void parse(JSONObject json) {
		this.jump_url = json.optString("jump_url");
		this.next_up_content = json.optString("next_up_content");
		// A missing res_show_time becomes 0.
		this.res_show_time = json.optLong("res_show_time");
		// optJSONObject returns null when the key is absent or not an object, and parseJson turns
		// that into a null field.
		this.noble_config = NobleConfigInfo.parseJson(json.optJSONObject("noble_config"));
		this.noble_up_res = NobleUpResInfo.parseJson(json.optJSONObject("noble_up_res"));
    }
}
