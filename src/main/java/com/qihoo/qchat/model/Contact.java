package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.qchat.utils.MD5Utils;

/**
 * A chat party (user or group): id, nickname and avatar. Messages carry it as sender and receiver,
 * and it travels in a Parcel with them.
 */
public class Contact implements Parcelable {
    protected long id;
    protected String nickname;
    protected String avatar;

    public Contact() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    /**
     * Copy of the id, nickname and avatar.
     */
    public Contact copy() {
        Contact contact = new Contact();
        contact.id = id;
        contact.nickname = nickname;
        contact.avatar = avatar;
        return contact;
    }

    /**
     * Digest of the fields, so that two contacts with the same values give the same hash.
     */
    public String getHash() {
        return MD5Utils.getMD5(id + "|" + nickname + "|" + avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickname);
        dest.writeString(avatar);
    }

    protected Contact(Parcel in) {
        id = in.readLong();
        nickname = in.readString();
        avatar = in.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
