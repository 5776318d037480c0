/*
 * Holds one recent-contact row: the contact's uid, the owning user's id in author_id, display
 * fields, and a time value that RecentPersonManager sorts on. It is both an xUtils database entity
 * keyed by uid and a Parcelable, so the same object can be stored and passed between Android
 * components.
 */
package com.bralefen.dynamicpublish.atperson;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;

public class PersonBean implements Parcelable {

    /**
     * uid is the primary key, so saving the same uid again through a replace overwrites the
     * earlier row instead of adding a second one.
     */
    @Id
    public String uid;//用户id
    public String author_id;//记录所属的当前用户id
    public String nickname;//昵称
    public String avatar;//头像
    public String signature;//个性签名
    public long time;

    @Override
    public String toString() {
        return "PersonBean{" +
                "uid='" + uid + "\'" +
                "author_id='" + author_id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", signature='" + signature + '\'' +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly. author_id goes
        // fifth here, not second as declared.
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.signature);
        dest.writeString(this.author_id);
        dest.writeLong(this.time);
    }

    public PersonBean() {
    }

    /**
     * Reads back in writeToParcel's order: uid, nickname, avatar, signature, author_id, then time.
     */
    protected PersonBean(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.signature = in.readString();
        this.author_id = in.readString();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<PersonBean> CREATOR = new Parcelable.Creator<PersonBean>() {
        @Override
        public PersonBean createFromParcel(Parcel source) {
            return new PersonBean(source);
        }

        @Override
        public PersonBean[] newArray(int size) {
            return new PersonBean[size];
        }
    };
}
