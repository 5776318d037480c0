/*
 * Holds one page of reward details with paging counters and a total amount, written after the
 * BaseBean fields. The list is written with writeList and read with readList, element by element,
 * through the Parcel's generic value encoding. The counters and the flag are written as ints and a
 * byte.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FansGroupRewardDetailBean extends BaseBean implements Parcelable {

    /**
     * list : []
     * total : 0
     * length : 0
     * offset : 0
     * more : false
     * total_amount : 0
     */


    public List<RewardDetail> list;

    public int total;
    public int length;
    public int offset;
    public boolean more;
    public int total_amount;



    /**
     * Has no fields and does not implement Parcelable; it is Serializable so readList/writeList
     * can carry its elements.
     */
    public static class RewardDetail implements Serializable {

    }

    public FansGroupRewardDetailBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.list);
        dest.writeInt(this.total);
        dest.writeInt(this.length);
        dest.writeInt(this.offset);
        // more is stored as a single byte and read back as true for any nonzero value.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total_amount);
    }

    /**
     * list is set to a fresh ArrayList before readList fills it, so after unparceling it is never
     * null, even when the writing side held null.
     */
    protected FansGroupRewardDetailBean(Parcel in) {
        super(in);
        this.list = new ArrayList<RewardDetail>();
        // Uses RewardDetail's class loader so the serialized elements resolve to that class.
        in.readList(this.list, RewardDetail.class.getClassLoader());
        this.total = in.readInt();
        this.length = in.readInt();
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.total_amount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FansGroupRewardDetailBean> CREATOR = new Creator<FansGroupRewardDetailBean>() {
        @Override
        public FansGroupRewardDetailBean createFromParcel(Parcel source) {
            return new FansGroupRewardDetailBean(source);
        }

        @Override
        public FansGroupRewardDetailBean[] newArray(int size) {
            return new FansGroupRewardDetailBean[size];
        }
    };
}
