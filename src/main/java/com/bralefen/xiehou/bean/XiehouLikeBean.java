/*
 * Holds a list of liked users with a more flag and an offset, on top of the fields of BaseBean. It
 * is parceled as base fields first, then more as a byte, offset as an int, and the list via
 * ListBean.CREATOR. Each ListBean carries six strings parceled in declaration order.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class XiehouLikeBean extends BaseBean {


    /**
     * Parceled as one byte; any non-zero byte reads back as true.
     */
    public boolean more;

    public int offset;

    public List<ListBean> list;

    public XiehouLikeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first to match super(in) in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.offset);
        dest.writeTypedList(this.list);
    }

    protected XiehouLikeBean(Parcel in) {
        super(in);
        this.more = in.readByte() != 0;
        this.offset = in.readInt();
        // Mirrors writeTypedList, so a null list written out comes back as null.
        this.list = in.createTypedArrayList(ListBean.CREATOR);
    }

    public static final Creator<XiehouLikeBean> CREATOR = new Creator<XiehouLikeBean>() {
        @Override
        public XiehouLikeBean createFromParcel(Parcel source) {
            return new XiehouLikeBean(source);
        }

        @Override
        public XiehouLikeBean[] newArray(int size) {
            return new XiehouLikeBean[size];
        }
    };

    /**
     * One user entry. Its six strings are written and read in the same order, and any of them may
     * be null.
     */
    public static class ListBean implements Parcelable {

        public String uid;
        public String nickname;
        public String avatar;
        public String gender;
        public String display_uid;
        public String liveid;


        public ListBean() {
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
            dest.writeString(this.gender);
            dest.writeString(this.display_uid);
            dest.writeString(this.liveid);
        }

        protected ListBean(Parcel in) {
            this.uid = in.readString();
            this.nickname = in.readString();
            this.avatar = in.readString();
            this.gender = in.readString();
            this.display_uid = in.readString();
            this.liveid = in.readString();
        }

        /**
         * Used by createTypedArrayList in the outer constructor to rebuild each entry.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
