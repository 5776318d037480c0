/*
 * Contact record for chat, filled either from an AuchorBean or from a JSON string, and passed
 * between Android components as a Parcelable. Both converters set owner to the logged-in user's id
 * from UserUtilsLite. The JSON path also stores the first exposed user id it meets in shared
 * preferences. Apart from the converters, the class is plain state behind getters and setters.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.bralefen.imchat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactBean implements Parcelable {
	protected int id;
	protected String userid;
	protected String nickname;
	protected String avatar;
	protected boolean verified;
	protected int status;
	protected String error;
	protected boolean official;
	protected String credentials;
	protected int type;
	protected int verifiedType;
	protected int stick;
	protected long stickTime;
	protected long exp;
	protected int level;
	public boolean followed;
	protected String owner;
	public boolean isFriend;
	protected boolean blocked;
	protected boolean replied;
	protected String pinyin;
	protected String firstchar;
	protected long datetime;
	protected String snippet;
	protected long unreadCount;
	protected long msgCount;
	protected String other;
	/**
	 * Defaults to 1 for newly built contacts; neither converter changes it.
	 */
	protected int latestStatus = 1;
	protected int msgid;

	private boolean exposed;//是否是个性号
	private int tagId;//分组标签

	/**
	 * Returns null when the bean or its uid is missing. Copies the display fields and keeps the
	 * whole bean serialized as JSON in other, but only when that JSON is non-empty. The friend
	 * flag comes from ImApi, and realname, verified type and credentials come from
	 * getVerifiedName, getVerifiedType and getVerifiedDes.
	 */
	public static ContactBean convertAuchor2Contact(AuchorBean bean) {
		if (bean == null || TextUtils.isEmpty(bean.getUid())) return null;
		ContactBean result = new ContactBean();
		result.setNickname(bean.nickname);
		result.setAvatar(bean.avatar);
		result.setLevel(bean.level);
		result.setExp(bean.exp);
		result.setFollowed(bean.followed);
		String otherInfo = JSONUtils.toJson(bean);
		if(!TextUtils.isEmpty(otherInfo)) {
			result.setOther(otherInfo);
		}
		result.setIsFriend(ImApi.getInstance().isFriend(bean.getUid()));
		result.setOfficial(bean.isOfficial());
		result.setError(bean.errmsg);
        result.setUserid(bean.getUid());
        result.setRealname(bean.getVerifiedName());
        result.setVerifiedType(bean.getVerifiedType());
        result.setVerified(bean.verified);
        result.setCredentials(bean.getVerifiedDes());
		result.setOwner(UserUtilsLite.getUid());
		return result;
	}

	/**
	 * Returns null for empty input or for any JSONException, which getString, getBoolean, getInt
	 * and getJSONObject throw when their key is missing. So userid, nickname, avatar, verified,
	 * exp, level and a verifiedinfo object with type, status, error, official, credentials and
	 * realname are all required. The remaining keys are read with has or opt and fall back to
	 * defaults.
	 */
	public static ContactBean convertJson2Contact(String json) {
		ContactBean contact = null;
		if (TextUtils.isEmpty(json))
			return contact;
		try {
			contact = new ContactBean();
			JSONObject obj = new JSONObject(json);
            String uname = obj.getString("userid");
            contact.setUserid(uname);
            String un = obj.getString("nickname");
            contact.setNickname(un);
            String avatar = obj.getString("avatar");
            contact.setAvatar(avatar);
            contact.setVerified(obj.getBoolean("verified"));

			JSONObject verifiedinfo = obj.getJSONObject("verifiedinfo");
			contact.setVerifiedType(verifiedinfo.getInt("type"));
			contact.setStatus(verifiedinfo.getInt("status"));
			contact.setError(verifiedinfo.getString("error"));
			contact.setOfficial(verifiedinfo.getBoolean("official"));
			contact.setCredentials(verifiedinfo.getString("credentials"));
			// An empty realname falls back to the nickname, so realname is non-empty whenever the
			// nickname is.
			String realname = verifiedinfo.getString("realname");
			if(!TextUtils.isEmpty(realname)) {
				contact.setRealname(realname);
			} else {
				contact.setRealname(un);
			}

			// exp is read as an int and widened into the long field.
			contact.setExp(obj.getInt("exp"));
			contact.setLevel(obj.getInt("level"));

			if(obj.has("other")) {
				contact.setOther(obj.optString("other"));
			}

			if(obj.has("followed")) {
				contact.setFollowed(obj.optBoolean("followed"));
			}

			// Being a friend forces followed to true, overriding any followed value read just
			// above.
			if(obj.has("isfriends")) {
				contact.setIsFriend(obj.optBoolean("isfriends"));
				if(contact.isFriend()) {
					contact.setFollowed(true);
				}
			}

			// This fixed user id gets a name from string resource S for both nickname and
			// realname, plus fixed flags. It runs after the isfriends step, so its followed true
			// and isFriend false win over what the JSON said.
			if("26398756".equals(contact.getUserid())) {
				//递回话 name 替换。
				String name = StringUtilsLite.getString(R.string.S);
				contact.setNickname(name);
				contact.setRealname(name);
				contact.setFollowed(true);
				contact.setIsFriend(false);
			}
			contact.setOwner(UserUtilsLite.getUid());

			//置顶标志
			contact.setStick(obj.optInt("stick"));
			//置顶时间
			contact.setStickTime(obj.optLong("stickTime"));

			// individual equal to 1 marks the contact as exposed; a missing key reads as 0, so the
			// contact is not exposed.
			boolean isExpose = obj.optInt("individual") == 1;
			contact.setExposed(isExpose);
			// Only the first exposed user id is stored in preferences; later exposed contacts
			// leave the stored value unchanged.
			if(isExpose && !PreferenceManagerIM.hasExposedUserid()) {
				PreferenceManagerIM.setExposedUserid(uname);
			}

			// A missing tagId yields 0.
			contact.setTagId(obj.optInt("tagId"));
		} catch (JSONException e) {
			return null;
		}
		return contact;
	}

	/**
	 * Empty constructor used by both converters; every field keeps its Java default except
	 * latestStatus.
	 */
	public ContactBean() {

	}

	public boolean isExposed() {
		return exposed;
	}

	public void setExposed(boolean exposed) {
		this.exposed = exposed;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}


	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean isOfficial() {
		return official;
	}

	public void setOfficial(boolean official) {
		this.official = official;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVerifiedType() {
		return verifiedType;
	}

	public void setVerifiedType(int verifiedType) {
		this.verifiedType = verifiedType;
	}

	public int getStick() {
		return stick;
	}

	/**
	 * Only a stick value of exactly 1 counts as pinned; 0 and any other value do not.
	 */
	public boolean isStick() {
		return stick == 1;
	}

	public void setStick(int stick) {
		this.stick = stick;
	}

	public long getStickTime() {
		return stickTime;
	}

	public void setStickTime(long stickTime) {
		this.stickTime = stickTime;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	/**
	 * Prefers realname, then nickname, with newline characters removed, and returns an empty
	 * string rather than null when both are empty. For example, realname null and nickname "A\nB"
	 * gives "AB".
	 */
	public String getVerifiedName() {
		String name = "";
		if (!TextUtils.isEmpty(realname)) name = realname.replace("\n", "");
		else if (!TextUtils.isEmpty(nickname)) name = nickname.replace("\n", "");
		return name;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isfriend) {
		this.isFriend = isfriend;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isReplied() {
		return replied;
	}

	public void setReplied(boolean replied) {
		this.replied = replied;
	}

	/**
	 * Declared here among the accessors, but it is written to and read from the parcel right after
	 * stickTime, like any other field.
	 */
	protected String realname;

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getFirstchar() {
		return firstchar;
	}

	public void setFirstchar(String firstchar) {
		this.firstchar = firstchar;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public long getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(long unreadCount) {
		this.unreadCount = unreadCount;
	}

	public long getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(long msgCount) {
		this.msgCount = msgCount;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public int getLatestStatus() {
		return latestStatus;
	}

	public void setLatestStatus(int latestStatus) {
		this.latestStatus = latestStatus;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	/**
	 * Lists most fields; stick, stickTime, exposed and tagId are not included.
	 */
	@Override public String toString() {
		return "ContactBean{" +
				"id=" + id +
				", userid='" + userid + '\'' +
				", nickname='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", verified=" + verified +
				", status=" + status +
				", error='" + error + '\'' +
				", official=" + official +
				", credentials='" + credentials + '\'' +
				", type=" + type +
				", verifiedType=" + verifiedType +
				", realname='" + realname + '\'' +
				", exp=" + exp +
				", level=" + level +
				", followed=" + followed +
				", owner='" + owner + '\'' +
				", isFriend=" + isFriend +
				", blocked=" + blocked +
				", replied=" + replied +
				", pinyin='" + pinyin + '\'' +
				", firstchar='" + firstchar + '\'' +
				", datetime=" + datetime +
				", snippet='" + snippet + '\'' +
				", unreadCount=" + unreadCount +
				", msgCount=" + msgCount +
				", other='" + other + '\'' +
				", latestStatus=" + latestStatus +
				", msgid=" + msgid +
				'}';
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(userid);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeByte(verified ? (byte) 1 : (byte) 0);
		dest.writeInt(status);
		dest.writeString(error);
		dest.writeByte(official ? (byte) 1 : (byte) 0);
		dest.writeString(credentials);
		dest.writeInt(type);
		dest.writeInt(verifiedType);
		dest.writeInt(stick);
		dest.writeLong(stickTime);
		dest.writeString(realname);
		dest.writeLong(exp);
		dest.writeInt(level);
		dest.writeByte(followed ? (byte) 1 : (byte) 0);
		dest.writeByte(exposed ? (byte) 1 : (byte) 0);
		dest.writeString(owner);
		dest.writeByte(isFriend ? (byte) 1 : (byte) 0);
		dest.writeByte(blocked ? (byte) 1 : (byte) 0);
		dest.writeByte(replied ? (byte) 1 : (byte) 0);
		dest.writeString(pinyin);
		dest.writeString(firstchar);
		dest.writeLong(datetime);
		dest.writeString(snippet);
		dest.writeLong(unreadCount);
		dest.writeLong(msgCount);
		dest.writeString(other);
		dest.writeInt(latestStatus);
		dest.writeInt(msgid);
		dest.writeInt(tagId);
	}

	/**
	 * Restores fields in exactly the order writeToParcel wrote them; a nonzero byte reads back as
	 * true.
	 */
	protected ContactBean(Parcel in) {
		id = in.readInt();
		userid = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		verified = in.readByte() != 0;
		status = in.readInt();
		error = in.readString();
		official = in.readByte() != 0;
		credentials = in.readString();
		type = in.readInt();
		verifiedType = in.readInt();
		stick = in.readInt();
		stickTime = in.readLong();
		realname = in.readString();
		exp = in.readLong();
		level = in.readInt();
		followed = in.readByte() != 0;
		exposed = in.readByte() != 0;
		owner = in.readString();
		isFriend = in.readByte() != 0;
		blocked = in.readByte() != 0;
		replied = in.readByte() != 0;
		pinyin = in.readString();
		firstchar = in.readString();
		datetime = in.readLong();
		snippet = in.readString();
		unreadCount = in.readLong();
		msgCount = in.readLong();
		other = in.readString();
		latestStatus = in.readInt();
		msgid = in.readInt();
		tagId = in.readInt();
	}

	/**
	 * Creator required by Parcelable, which Android uses to rebuild single objects and arrays from
	 * a Parcel.
	 */
	public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
		@Override
		public ContactBean createFromParcel(Parcel source) {
			return new ContactBean(source);
		}

		@Override
		public ContactBean[] newArray(int size) {
			return new ContactBean[size];
		}
	};
}
