/*
 * Describes one category tab: its id, name, type, version and visibility, the item groups it shows
 * and the item ids it lists. It is parcelled in a fixed field order.
 */
package com.bralefen.virtualpreload.goodslistbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TabBean implements Parcelable {

    public int tabId;//分类id
    public String tabName;//分类的名称
    public int type;//分类的类型
    public int version;//版本号
    public int isShow;
    public ArrayList<GoodGroupBean> group;//聚合展示的商品列表
    public ArrayList<String> goods;//商品的id

    public TabBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tabId);
        dest.writeString(this.tabName);
        dest.writeInt(this.type);
        dest.writeInt(this.version);
        dest.writeInt(this.isShow);
        // Each group is written by GoodGroupBean.writeToParcel, so a tab parcel nests the full
        // group data, goods list included.
        dest.writeTypedList(this.group);
        dest.writeStringList(this.goods);
    }

    /**
     * Reads the five scalars, then the groups, then goods, matching the write order; reordering
     * either side breaks unparcelling.
     */
    protected TabBean(Parcel in) {
        this.tabId = in.readInt();
        this.tabName = in.readString();
        this.type = in.readInt();
        this.version = in.readInt();
        this.isShow = in.readInt();
        this.group = in.createTypedArrayList(GoodGroupBean.CREATOR);
        this.goods = in.createStringArrayList();
    }

    public static final Creator<TabBean> CREATOR = new Creator<TabBean>() {
        @Override
        public TabBean createFromParcel(Parcel source) {
            return new TabBean(source);
        }

        @Override
        public TabBean[] newArray(int size) {
            return new TabBean[size];
        }
    };
}
