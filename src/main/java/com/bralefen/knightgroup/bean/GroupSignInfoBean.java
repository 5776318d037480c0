/*
 * Holds a group's sign-in summary (counts and texts as strings, plus a list of per-day items) and
 * moves it between Android components through a Parcel. Both the outer bean and its nested item
 * write their BaseBean state first, then their own fields in a fixed order. Each Parcel
 * constructor calls super(in) first and then reads in exactly that order. A field added to one
 * side must be added at the same position on the other. Otherwise every later value is decoded
 * from the wrong bytes.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class GroupSignInfoBean extends BaseBean{

    public String todaySignNum;
    public String todaySignText;
    public String totalNum;
    public String text;
    /**
     * Starts as an empty list so code can iterate a freshly built bean without a null check. The
     * Parcel constructor replaces it with the list that createTypedArrayList builds.
     */
    public List<GroupSignInfoBeanItem> signItemList = new ArrayList<>();

    public GroupSignInfoBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.todaySignNum);
        dest.writeString(this.todaySignText);
        dest.writeString(this.totalNum);
        dest.writeString(this.text);
        dest.writeTypedList(this.signItemList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GroupSignInfoBean(Parcel in) {
        super(in);
        this.todaySignNum = in.readString();
        this.todaySignText = in.readString();
        this.totalNum = in.readString();
        this.text = in.readString();
        // Each element is rebuilt through GroupSignInfoBeanItem.CREATOR. If a null list was
        // written, writeTypedList stores a -1 length and this returns null rather than an empty
        // list.
        this.signItemList = in.createTypedArrayList(GroupSignInfoBeanItem.CREATOR);
    }

    public static final Creator<GroupSignInfoBean> CREATOR = new Creator<GroupSignInfoBean>() {
        @Override
        public GroupSignInfoBean createFromParcel(Parcel source) {
            return new GroupSignInfoBean(source);
        }

        @Override
        public GroupSignInfoBean[] newArray(int size) {
            return new GroupSignInfoBean[size];
        }
    };

    /**
     * A per-day entry with day, icon, num and status. It is parcelled as an element of
     * signItemList.
     */
    public static class GroupSignInfoBeanItem extends BaseBean{
        public int day;
        public String icon;
        public int num;
        public int status;

        public GroupSignInfoBeanItem() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The write order is icon, num, status, day, which differs from the declaration order.
            // The constructor reads in this same order, so reordering only one side would, for
            // example, load num's value into day.
            dest.writeString(this.icon);
            dest.writeInt(this.num);
            dest.writeInt(this.status);
            dest.writeInt(this.day);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected GroupSignInfoBeanItem(Parcel in) {
            super(in);
            this.icon = in.readString();
            this.num = in.readInt();
            this.status = in.readInt();
            this.day = in.readInt();
        }

        public static final Creator<GroupSignInfoBeanItem> CREATOR = new Creator<GroupSignInfoBeanItem>() {
            @Override
            public GroupSignInfoBeanItem createFromParcel(Parcel source) {
                return new GroupSignInfoBeanItem(source);
            }

            @Override
            public GroupSignInfoBeanItem[] newArray(int size) {
                return new GroupSignInfoBeanItem[size];
            }
        };
    }
}
