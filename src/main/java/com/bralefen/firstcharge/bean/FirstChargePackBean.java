/*
 * Holds the fields of one first-charge pack, including a list of gift entries, and moves them
 * through an Android Parcel. writeToParcel and the Parcel constructor form one wire format: base
 * fields first, then each field in a fixed order and type. The gift list is written as a typed
 * list and rebuilt through the gift class's CREATOR, so the two classes must stay in step.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class FirstChargePackBean extends BaseBean {

    public int pack_id;
    public String packname;
    public String pack_desc;
    public String pack_pic;
    public long draw_expire;
    public int activity_id;
    public int task_id;
    public String draw_url;
    public ArrayList<FirstChargePackGiftBean> gift_list;

    @Override
    public String toString() {
        return "FirstChargePackBean{" +
                "pack_id=" + pack_id +
                ", packname='" + packname + '\'' +
                ", pack_desc='" + pack_desc + '\'' +
                ", pack_pic='" + pack_pic + '\'' +
                ", draw_expire=" + draw_expire +
                ", activity_id=" + activity_id +
                ", task_id=" + task_id +
                ", draw_url='" + draw_url + '\'' +
                ", gift_list=" + gift_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match a read at the same position in the Parcel constructor, so a
        // new field has to be added at the same place in both.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pack_id);
        dest.writeString(this.packname);
        dest.writeString(this.pack_desc);
        dest.writeString(this.pack_pic);
        // Written as a long and read with readLong; reading it as an int would shift every later
        // field.
        dest.writeLong(this.draw_expire);
        dest.writeInt(this.activity_id);
        dest.writeInt(this.task_id);
        dest.writeString(this.draw_url);
        // writeTypedList stores the size first, or -1 for a null list, then each gift through its
        // own writeToParcel.
        dest.writeTypedList(this.gift_list);
    }

    public FirstChargePackBean() {
    }

    protected FirstChargePackBean(Parcel in) {
        super(in);
        this.pack_id = in.readInt();
        this.packname = in.readString();
        this.pack_desc = in.readString();
        this.pack_pic = in.readString();
        this.draw_expire = in.readLong();
        this.activity_id = in.readInt();
        this.task_id = in.readInt();
        this.draw_url = in.readString();
        // Rebuilt as a new ArrayList through the gift CREATOR; a list that was null when written
        // is read back as null, not as an empty list.
        this.gift_list = in.createTypedArrayList(FirstChargePackGiftBean.CREATOR);
    }

    public static final Parcelable.Creator<FirstChargePackBean> CREATOR = new Parcelable.Creator<FirstChargePackBean>() {
        @Override
        public FirstChargePackBean createFromParcel(Parcel source) {
            return new FirstChargePackBean(source);
        }

        @Override
        public FirstChargePackBean[] newArray(int size) {
            return new FirstChargePackBean[size];
        }
    };
}
