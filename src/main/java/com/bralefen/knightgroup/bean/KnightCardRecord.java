/*
 * Holds a paged list of record entries: limit, offset, total and a more flag, then items that each
 * carry a time, content text and a number string. Both the outer bean and Item extend BaseBean.
 * Each writes its superclass state first and then its own fields in a fixed order, which the
 * Parcel constructor reads back field by field. List elements are decoded through Item.CREATOR.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class KnightCardRecord extends BaseBean {
    public int limit;
    public boolean more;
    public int offset;
    public int total;
    /**
     * Empty by default for beans built in code. It may be null after unparcelling if a null list
     * was written.
     */
    public List<Item> list = new ArrayList<>();

    public KnightCardRecord() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.limit);
        // The boolean travels as one byte, with 1 for true. The constructor treats any non-zero
        // byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.offset);
        dest.writeInt(this.total);
        dest.writeTypedList(this.list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected KnightCardRecord(Parcel in) {
        super(in);
        this.limit = in.readInt();
        this.more = in.readByte() != 0;
        this.offset = in.readInt();
        this.total = in.readInt();
        // A typed list carries no per-element class name, so Item.CREATOR must decode every
        // element.
        this.list = in.createTypedArrayList(Item.CREATOR);
    }

    public static final Creator<KnightCardRecord> CREATOR = new Creator<KnightCardRecord>() {
        @Override
        public KnightCardRecord createFromParcel(Parcel source) {
            return new KnightCardRecord(source);
        }

        @Override
        public KnightCardRecord[] newArray(int size) {
            return new KnightCardRecord[size];
        }
    };

    public static class Item extends BaseBean {
        public String addtime;//开始奖励时间
        public String content;//奖励内容
        /**
         * Stored and parcelled as a string, so no numeric parsing happens in this class.
         */
        public String numStr;

        public Item() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The three strings follow the BaseBean data in the order addtime, content, numStr.
            // Reading them in another order would swap values without any error.
            dest.writeString(this.addtime);
            dest.writeString(this.content);
            dest.writeString(this.numStr);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected Item(Parcel in) {
            super(in);
            this.addtime = in.readString();
            this.content = in.readString();
            this.numStr = in.readString();
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
