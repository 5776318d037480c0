/*
 * Holds a notification push about some content. parse reads the plain fields plus the operator and
 * origin JSON, keeping both the raw strings and the decoded AuchorBean and CommenOriginBean, and
 * sets the inherited sendUserId from the operator's uid. convert rebuilds the decoded objects from
 * the raw strings alone. getAccumulateText joins the operator's verified name with content for
 * display. The parcel carries the base part first, then every field in one fixed order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushNotificationBean extends BasePushMessage {
	public String relateid;
	public int type;
	public String image;
	public String content;
	public String authorJson;
	/**
	 * Decoded from authorJson, and its uid feeds sendUserId.
	 */
	public AuchorBean author;
	public String title;
	public String creatime;
    public String orignJson;
    public CommenOriginBean orign;
    public String repostid;

    /**
     * Recomputes author, sendUserId and orign from the stored strings. An empty string leaves the
     * matching object as it was.
     */
    @Override
    public void convert() {
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            this.sendUserId = author.uid;
        }
        if (!TextUtils.isEmpty(orignJson)) {
            orign = JSONUtils.fromJson(CommenOriginBean.class, orignJson);
        }
    }

	/**
	 * Returns null when content is empty. Otherwise the verified name is prepended with no
	 * separator: name Mod and content " replied" give "Mod replied". A missing author or name
	 * gives content alone.
	 */
	public String getAccumulateText() {
		if (!TextUtils.isEmpty(content)) {
			String authorName = "";
			if (author != null) {
				authorName = author.getVerifiedName() != null ? author.getVerifiedName() : "";
			}
			return authorName + content;
		}
		return null;
	}

	@Override
	public void parse(JSONObject object) {
		super.parse(object);
		relateid = object.optString("relateid");
		type = object.optInt("type");
		title = object.optString("title");
		creatime = object.optString("creatime");
		image = object.optString("image");
		content = object.optString("content");
		// The operator object arrives under the key operator but is kept in authorJson and author.
		authorJson = object.optString("operator");
		author = JSONUtils.fromJson(AuchorBean.class,authorJson);
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            this.sendUserId = author.uid;
        }
        // Origin is kept as raw JSON and decoded only when non-empty, so a missing origin leaves
        // orign unchanged.
        orignJson = object.optString("origin");
        if (!TextUtils.isEmpty(orignJson)) {
            orign = JSONUtils.fromJson(CommenOriginBean.class, orignJson);
        }
        repostid = object.optString("repostid");
	}

	@Override
	public String toString() {
		return "PushNotificationBean{" +
				"relateid='" + relateid + '\'' +
				", type=" + type +
				", image='" + image + '\'' +
				", authorJson='" + authorJson + '\'' +
				", author=" + author +
				", title='" + title + '\'' +
				", creatime='" + creatime + '\'' +
				'}';
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.content);
        dest.writeString(this.authorJson);
        // author and orign are parcelled alongside their raw strings, so the receiving side has
        // them without calling convert.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
        dest.writeString(this.orignJson);
        dest.writeParcelable(this.orign, flags);
        dest.writeString(this.repostid);
    }

    public PushNotificationBean() {
    }

    protected PushNotificationBean(Parcel in) {
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.content = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
        this.orignJson = in.readString();
        this.orign = in.readParcelable(CommenOriginBean.class.getClassLoader());
        this.repostid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushNotificationBean> CREATOR = new Parcelable.Creator<PushNotificationBean>() {
        @Override
        public PushNotificationBean createFromParcel(Parcel source) {
            return new PushNotificationBean(source);
        }

        @Override
        public PushNotificationBean[] newArray(int size) {
            return new PushNotificationBean[size];
        }
    };
}
