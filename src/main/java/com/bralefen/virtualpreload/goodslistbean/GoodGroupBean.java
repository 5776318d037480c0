/*
 * Holds a group of shop items shown together, with its display fields and the item keys in goods.
 * It is passed as a Parcel whose write order and read order mirror each other.
 */
package com.bralefen.virtualpreload.goodslistbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GoodGroupBean implements Parcelable {

    /**
     * groupName : test
     * amount : 1
     * gender : male
     * groupId : 1
     * corner :
     * goods : MaleVirtual
     */

    public String groupName;
    public int amount;
    public String gender;
    public int groupId;
    public String border;
    public String corner;
    public String icon;
    public ArrayList<String> goods;
    public int isShow;

    /**
     * Only the value 1 counts as shown; an isShow of 0 (the default), 2 or -1 gives false.
     */
    public boolean isShow() {
        return isShow == 1 ? true : false;
    }

    public GoodGroupBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupName);
        dest.writeInt(this.amount);
        dest.writeString(this.gender);
        dest.writeInt(this.groupId);
        dest.writeString(this.border);
        dest.writeString(this.corner);
        dest.writeString(this.icon);
        // goods is written as a plain string list and rebuilt by createStringArrayList, so its
        // entries need no CREATOR.
        dest.writeStringList(this.goods);
        dest.writeInt(this.isShow);
    }

    /**
     * Fields are read in the exact order writeToParcel wrote them; any mismatch would shift every
     * field after it.
     */
    protected GoodGroupBean(Parcel in) {
        this.groupName = in.readString();
        this.amount = in.readInt();
        this.gender = in.readString();
        this.groupId = in.readInt();
        this.border = in.readString();
        this.corner = in.readString();
        this.icon = in.readString();
        this.goods = in.createStringArrayList();
        this.isShow = in.readInt();
    }

    public static final Creator<GoodGroupBean> CREATOR = new Creator<GoodGroupBean>() {
        @Override
        public GoodGroupBean createFromParcel(Parcel source) {
            return new GoodGroupBean(source);
        }

        @Override
        public GoodGroupBean[] newArray(int size) {
            return new GoodGroupBean[size];
        }
    };
}
