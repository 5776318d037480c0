/*
 * Holds a page of SlaveLink friends with the ints offset and more, on top of BaseBean, and parcels
 * all three after the superclass state. The getter and setter hand out and store the list
 * reference itself, so changes made through it reach this bean.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.bralefen.bean.link.SlaveLink;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class FriendsLinkBean extends BaseBean {
    private int offset;
    private int more;
    private List<SlaveLink> friends;

    public FriendsLinkBean() {
    }

    public List<SlaveLink> getFriends() {
        return friends;
    }

    public int getMore() {
        return more;
    }

    public int getOffset() {
        return offset;
    }

    public void setFriends(List<SlaveLink> friends) {
        this.friends = friends;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * friends goes out through writeList, which tags each element with its type, so every
     * SlaveLink must be a type that Parcel can write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        dest.writeInt(this.more);
        dest.writeList(this.friends);
    }

    /**
     * A new ArrayList is made before readList fills it. friends is therefore never null after
     * unparcelling, even when a null list was written. SlaveLink's class loader lets the elements
     * be rebuilt.
     */
    protected FriendsLinkBean(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.more = in.readInt();
        this.friends = new ArrayList<SlaveLink>();
        in.readList(this.friends, SlaveLink.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendsLinkBean> CREATOR = new Creator<FriendsLinkBean>() {
        @Override
        public FriendsLinkBean createFromParcel(Parcel source) {
            return new FriendsLinkBean(source);
        }

        @Override
        public FriendsLinkBean[] newArray(int size) {
            return new FriendsLinkBean[size];
        }
    };
}
