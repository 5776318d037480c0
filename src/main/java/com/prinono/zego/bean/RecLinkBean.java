/*
 * Holds one page of SlaveLink entries with the paging values offset, total and more, and parcels
 * them after BaseBean's part. Callers read the page through getters. Setters exist for list, more,
 * offset and total, while the fresh offset has only a getter.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.bralefen.bean.link.SlaveLink;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RecLinkBean extends BaseBean {
    private int offset;
    private int offset_fresh;
    private boolean more;
    private int total;
    private List<SlaveLink> list;

    public int getFreshOffset() {
        return offset_fresh;
    }

    public RecLinkBean() {
    }

    public List<SlaveLink> getList() {
        return list;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }

    public boolean isMore() {
        return more;
    }

    public void setList(List<SlaveLink> list) {
        this.list = list;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        // more is stored as a byte, 1 or 0, and read back with != 0, so any nonzero byte counts as
        // true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
        // writeTypedList writes a count and then each SlaveLink without class names. A null list
        // writes -1, and createTypedArrayList then returns null.
        dest.writeTypedList(this.list);
    }

    protected RecLinkBean(Parcel in) {
        // Reads in the same sequence writeToParcel used: base part, offset, more, total, then
        // list.
        super(in);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.total = in.readInt();
        this.list = in.createTypedArrayList(SlaveLink.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<RecLinkBean> CREATOR = new Creator<RecLinkBean>() {
        @Override
        public RecLinkBean createFromParcel(Parcel source) {
            return new RecLinkBean(source);
        }

        @Override
        public RecLinkBean[] newArray(int size) {
            return new RecLinkBean[size];
        }
    };
}
