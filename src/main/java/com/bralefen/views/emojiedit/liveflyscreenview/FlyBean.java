/*
 * Holds one fly-screen entry as public fields filled from outside, and carries it between
 * components through Parcel. writeToParcel and the Parcel constructor walk the same field
 * sequence, so the two must always change together. isLockState combines the entry's own lock flag
 * with a level check against the current user. clones builds a partial copy for callers that need
 * their own instance.
 */
package com.bralefen.views.emojiedit.liveflyscreenview;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.user.UserUtilsLite;

public class FlyBean implements Parcelable {

    public String height;
    public int free_num;
    public int level;
    public String addtime;
    public String icon;
    public String click_toast;
    public int amount;
    public String pic;
    public int flyid;
    public String modtime;
    public String resource_ext;
    public String resource_flag;
    public int id;
    public String resource_md5;
    public int is_lock;
    public String content;
    public String type;
    public String resource_url;
    public String color;
    public int platform;
    public int limituserlevel;
    public int card_amount;
    public String flyname;
    public int ordernum;
    public int is_show;
    /**
     * Selection flag for the UI; it travels through Parcel, but clones leaves it false in the
     * copy.
     */
    public boolean isCheck = false;

    /**
     * Only the exact value 1 counts as locked; 0, 2 or any other value reads as unlocked.
     */
    private boolean isLock() {
        return is_lock == 1;
    }

    /**
     * Builds a new instance field by field. Fields not assigned here (addtime, modtime, color,
     * platform, ordernum, is_show, is_lock, isCheck, click_toast) keep their defaults of null, 0
     * or false in the copy.
     */
    public FlyBean clones(){
        FlyBean fb = new FlyBean();
        fb.id = id;
        fb.flyid = flyid;
        fb.flyname = flyname;
        fb.content = content;
        fb.icon = icon;
        fb.pic = pic;
        fb.limituserlevel = limituserlevel;
        fb.level = level;
        fb.amount = amount;
        fb.card_amount = card_amount;
        fb.resource_flag = resource_flag;

        fb.free_num = free_num;
        fb.resource_md5 = resource_md5;
        fb.resource_url = resource_url;
        fb.resource_ext = resource_ext;

        fb.type = type;
        fb.height = height;
        return fb;
    }

    /**
     * Locked when the entry's required level is above the level UserUtilsLite reports for the
     * current user, or when is_lock is 1. Example: limituserlevel 10 with user level 8 gives true
     * even if is_lock is 0; limituserlevel 8 with user level 8 gives false unless is_lock is 1.
     */
    public boolean isLockState(){
        return limituserlevel > UserUtilsLite.getLevel() || isLock();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.flyid);
        dest.writeString(this.flyname);
        dest.writeInt(this.amount);
        dest.writeInt(this.level);
        dest.writeInt(this.limituserlevel);
        dest.writeString(this.icon);
        dest.writeString(this.pic);
        dest.writeString(this.content);
        dest.writeInt(this.platform);
        dest.writeInt(this.ordernum);
        dest.writeInt(this.is_show);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        dest.writeInt(this.card_amount);
        dest.writeString(this.resource_flag);
        dest.writeString(this.resource_ext);
        dest.writeString(this.resource_url);
        dest.writeString(this.resource_md5);
        dest.writeString(this.color);
        dest.writeInt(this.free_num);
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeInt(this.is_lock);
        dest.writeString(this.click_toast);
        dest.writeString(this.type);
        dest.writeString(this.height);
    }

    /**
     * Empty constructor, used by clones and by code that fills the public fields directly.
     */
    public FlyBean() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any nonzero byte restores isCheck as true.
     */
    protected FlyBean(Parcel in) {
        this.id = in.readInt();
        this.flyid = in.readInt();
        this.flyname = in.readString();
        this.amount = in.readInt();
        this.level = in.readInt();
        this.limituserlevel = in.readInt();
        this.icon = in.readString();
        this.pic = in.readString();
        this.content = in.readString();
        this.platform = in.readInt();
        this.ordernum = in.readInt();
        this.is_show = in.readInt();
        this.addtime = in.readString();
        this.modtime = in.readString();
        this.card_amount = in.readInt();
        this.resource_flag = in.readString();
        this.resource_ext = in.readString();
        this.resource_url = in.readString();
        this.resource_md5 = in.readString();
        this.color = in.readString();
        this.free_num = in.readInt();
        this.isCheck = in.readByte() != 0;
        this.is_lock = in.readInt();
        this.click_toast = in.readString();
        this.type = in.readString();
        this.height = in.readString();
    }

    /**
     * Parcelable factory, also handed to createTypedArrayList by the list beans in this package.
     */
    public static final Creator<FlyBean> CREATOR = new Creator<FlyBean>() {
        @Override
        public FlyBean createFromParcel(Parcel source) {
            return new FlyBean(source);
        }

        @Override
        public FlyBean[] newArray(int size) {
            return new FlyBean[size];
        }
    };
}
