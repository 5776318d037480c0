/*
 * Holds one user's profile, with field meanings listed in the comment block below, and carries it
 * across Parcel boundaries. writeToParcel and the Parcel constructor must use the same field
 * order. That order differs from declaration order: signature comes right after the two flags, and
 * verifiedinfo is written last after tags and birthday. A new field must go at the same position
 * in both methods, or every later read gets the wrong value. The card adapter reads nickname,
 * tags, birthday, gender, astro, signature and verifiedinfo from this class.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AuchorInfoBean implements Parcelable {
//        uid          string 主播用户id
//        nickname     string 主播昵称
//        avatar       string 主播头像地址
//        followed     bool
//        verified     bool   认证主播
//        verifiedinfo 认证信息,可能为null
//        verifiedinfo : {
//        realname			string 认证名字
//        credentials  string 认证头衔
//        official     bool   是否为官方认证
//        status       int    认证状态
//        error        string 失败原因
//        type         int    认证类型
//        }
//        level        int    等级
//        exp          long   经验值
//        signature    string 签名
//        authorlevel  int    主播等级
//        authorexp    long   主播经验值
//        charmlevel   int    魅力等级
//        charmexp     long   魅力值
//        is_author_task int  是否启动主播任务
//        gender string   性别
//        astro string   星座
//        tags 个人标签列表(可为空)

    public String uid;
    public String nickname;
    public String avatar;
    public boolean followed;
    public boolean verified;
    /**
     * May be null. writeParcelable records a null marker and readParcelable then returns null, so
     * null survives a round trip.
     */
    public VerifiedBean verifiedinfo;
    public long exp;
    public int level;
    public String signature;

    public long authorexp;
    public int authorlevel;
    public long charmexp;
    public int charmlevel;

    public int is_author_task;
    public String gender;
    public String astro;
    /**
     * May be null or empty. writeStringList writes a null list as a marker that
     * createStringArrayList turns back into null, so null and empty stay distinct.
     */
    public List<String> tags;
    public String  birthday;

    /**
     * Not listed in the comment block. It is parceled as an int between astro and tags.
     */
    public int userCache;


    public AuchorInfoBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        // Booleans take one byte each, 1 for true. The reader treats any non-zero byte as true.
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeString(this.signature);
        dest.writeLong(this.exp);
        dest.writeInt(this.level);
        dest.writeLong(this.authorexp);
        dest.writeInt(this.authorlevel);
        dest.writeLong(this.charmexp);
        dest.writeInt(this.charmlevel);
        dest.writeInt(this.is_author_task);
        dest.writeString(this.gender);
        dest.writeString(this.astro);
        dest.writeInt(this.userCache);
        dest.writeStringList(this.tags);
        dest.writeString(this.birthday);
        // Written last, so the constructor must read it last too.
        dest.writeParcelable(this.verifiedinfo, flags);
    }

    protected AuchorInfoBean(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.followed = in.readByte() != 0;
        this.verified = in.readByte() != 0;
        this.signature = in.readString();
        this.exp = in.readLong();
        this.level = in.readInt();
        this.authorexp = in.readLong();
        this.authorlevel = in.readInt();
        this.charmexp = in.readLong();
        this.charmlevel = in.readInt();
        this.is_author_task = in.readInt();
        this.gender = in.readString();
        this.astro = in.readString();
        this.userCache = in.readInt();
        this.tags = in.createStringArrayList();
        this.birthday = in.readString();
        // VerifiedBean's class loader is passed so readParcelable can find that class's CREATOR.
        this.verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
    }

    /**
     * Android looks up this field by the exact name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<AuchorInfoBean> CREATOR = new Creator<AuchorInfoBean>() {
        @Override
        public AuchorInfoBean createFromParcel(Parcel source) {
            return new AuchorInfoBean(source);
        }

        @Override
        public AuchorInfoBean[] newArray(int size) {
            return new AuchorInfoBean[size];
        }
    };
}
