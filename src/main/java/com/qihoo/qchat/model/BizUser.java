/*
 * Contact subtype that adds pinyin nickname forms, an extension-info object and a last-modified
 * time, and compares users by content through a cached MD5 hash. getHash builds that hash from
 * Contact's own hash, lastModifiedTime and the extension JSON, and caches it in mUserHash. The
 * setters for nickname, avatar, pinyin, extension info and time reset the cache so the next call
 * recomputes it, while setUserId does not. The Parcelable methods carry id, avatar, nickname,
 * pinyin fields, extension info and time in one fixed order.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.utils.MD5Utils;

public class BizUser extends Contact implements Parcelable {
    String nicknamePY;
    String nicknamePYFull;
    BizUserExtInfo userExtInfo;
    /**
     * MD5 cached by getHash; null or empty means it must be rebuilt.
     */
    private String mUserHash;

    public BizUser() {
    }

    /**
     * Makes a shallow copy: userExtInfo is shared with the source, and mUserHash is reset.
     */
    public void copy(BizUser user) {
        // Fields are assigned directly, bypassing the setters.
        this.id = user.id;
        this.nickname = user.nickname;
        this.avatar = user.avatar;

        this.nicknamePY = user.nicknamePY;
        this.nicknamePYFull = user.nicknamePYFull;
        this.userExtInfo = user.userExtInfo;

        this.lastModifiedTime = user.lastModifiedTime;
        mUserHash = null;
    }

    public long getUserId() {
        return getId();
    }

    public void setUserId(long userId) {
        setId(userId);
    }

    public String getNickname() {
        return super.getNickname();
    }

    @Override
    public void setNickname(String nickname) {
        super.setNickname(nickname);
        mUserHash = null;
    }

    public String getAvatarUrl() {
        return super.getAvatar();
    }

    public void setAvatarUrl(String avatarUrl) {
        super.setAvatar(avatarUrl);
        mUserHash = null;
    }

    public void setNicknamePY(String nicknamePY) {
        this.nicknamePY = nicknamePY;
        mUserHash = null;
    }

    public void setNicknamePYFull(String nicknamePYFull) {
        this.nicknamePYFull = nicknamePYFull;
        mUserHash = null;
    }

    public void setUserExtInfo(BizUserExtInfo userExtInfo) {
        this.userExtInfo = userExtInfo;
        mUserHash = null;
    }

    /**
     * The nickname is assigned directly while id and avatar go through setters; lastModifiedTime
     * stays 0.
     */
    public BizUser(Contact user) {
        setUserId(user.id);
        this.nickname = user.nickname;

        setAvatarUrl(user.avatar);
    }

    public BizUser(long userId, String nickname, String avatarUrl, long lastModifiedTime) {
        setUserId(userId);
        this.nickname = nickname;
        setAvatarUrl(avatarUrl);

        this.lastModifiedTime = lastModifiedTime;
    }

    long lastModifiedTime;

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long time) {
        lastModifiedTime = time;
        mUserHash = null;
    }

    @Override
    public String toString() {
        return "{userId:" + getUserId() + ",nickname:" + nickname + ", avatarUrl:" + getAvatarUrl() + "}";
    }

    public String getNicknamePY() {
        return nicknamePY;
    }

    public String getNicknamePYFull() {
        return nicknamePYFull;
    }

    public BizUserExtInfo getUserExtInfo() {
        return userExtInfo;
    }

    public String getUserExtInfoJson() {
        return userExtInfo.toJson();
    }

    /**
     * 比较两个对象的值，不比较引用
     */
    public boolean compare(BizUser user) {
        // Equal hashes count as equal content; two users that differ only in lastModifiedTime hash
        // differently and compare false.
        if (user == null) return false;
        if (getHash().equals(user.getHash())) return true;
        return false;

    }

    @Override
    public BizUser copy() {
        BizUser fakeUser = new BizUser();
        fakeUser.copy(this);
        return fakeUser;
    }

    public String getHash() {
        // isEmpty covers both the initial null and a reset by a setter.
        if (TextUtils.isEmpty(mUserHash)) {
            StringBuilder builder = new StringBuilder();
            builder.append(super.getHash());
            builder.append(lastModifiedTime);
            // Extension info adds its raw JSON text only when the object is present.
            if (userExtInfo != null) {
                builder.append(userExtInfo.toJson());
            }
            mUserHash = MD5Utils.getMD5(builder.toString());
        }
        return mUserHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; mUserHash is not written, so a restored user
        // recomputes it.
        dest.writeLong(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.nicknamePY);
        dest.writeString(this.nicknamePYFull);
        dest.writeParcelable(this.userExtInfo, flags);
        dest.writeLong(this.lastModifiedTime);
    }

    protected BizUser(Parcel in) {
        this.id = in.readLong();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.nicknamePY = in.readString();
        this.nicknamePYFull = in.readString();
        this.userExtInfo = in.readParcelable(BizUserExtInfo.class.getClassLoader());
        this.lastModifiedTime = in.readLong();
    }

    public static final Creator<BizUser> CREATOR = new Creator<BizUser>() {
        @Override
        public BizUser createFromParcel(Parcel source) {
            return new BizUser(source);
        }

        @Override
        public BizUser[] newArray(int size) {
            return new BizUser[size];
        }
    };
}
