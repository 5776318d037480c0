/*
 * Holds the detail data of a red packet: total amount and count, an empty-packet flag, the item
 * list, the amount received, the list of receivers, a rule text and the sender. It also defines
 * two nested Parcelable types for the list entries. The outer class extends BaseBean and writes
 * its own fields to a Parcel after the base class's data, and the nested GiftItem and
 * ReceiveListItemBean creators rebuild the two lists. Each writeToParcel and its matching Parcel
 * constructor must handle the same fields in the same order, because a Parcel carries no field
 * names.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Description:人气红包详情
 */
public class RenqiRedPacketDetailBean extends BaseBean {
    public long amount; //红包总金额
    public int num; //个数
    public int isNull; //是否为空包 0否 1是
    public List<GiftItem> itemList; //物品列表
    public long receiveAmount; //领取金额
    public List<ReceiveListItemBean> receivelist; //领取列表
    public String rule; //拆包规则
    public AuchorBean senderUserInfo; //用户信息
    public String tsId;
    public int type;

    public RenqiRedPacketDetailBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data goes first, matching super(in) in the constructor below; reading the
        // subclass fields before the base data would shift every value.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.amount);
        dest.writeInt(this.num);
        dest.writeInt(this.isNull);
        // writeTypedList stores the list size, or a marker for null, and then each GiftItem
        // through its own writeToParcel, so the read side needs GiftItem.CREATOR.
        dest.writeTypedList(this.itemList);
        dest.writeLong(this.receiveAmount);
        dest.writeTypedList(this.receivelist);
        dest.writeString(this.rule);
        // A null sender is written as a null Parcelable and read back as null.
        dest.writeParcelable(this.senderUserInfo, flags);
        dest.writeString(this.tsId);
        dest.writeInt(this.type);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; a field added to one method must
     * be added at the same position in the other.
     */
    protected RenqiRedPacketDetailBean(Parcel in) {
        super(in);
        this.amount = in.readLong();
        this.num = in.readInt();
        this.isNull = in.readInt();
        this.itemList = in.createTypedArrayList(GiftItem.CREATOR);
        this.receiveAmount = in.readLong();
        this.receivelist = in.createTypedArrayList(ReceiveListItemBean.CREATOR);
        this.rule = in.readString();
        // AuchorBean's class loader lets the Parcel resolve the concrete class that
        // writeParcelable recorded.
        this.senderUserInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.tsId = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<RenqiRedPacketDetailBean> CREATOR = new Creator<RenqiRedPacketDetailBean>() {
        @Override
        public RenqiRedPacketDetailBean createFromParcel(Parcel source) {
            return new RenqiRedPacketDetailBean(source);
        }

        @Override
        public RenqiRedPacketDetailBean[] newArray(int size) {
            return new RenqiRedPacketDetailBean[size];
        }
    };

    /**
     * One entry of itemList, written as amount, icon, itemId, name, num and read back in that
     * order.
     */
    public static class GiftItem implements Parcelable {
        public long amount;
        public String icon;
        public String itemId;
        public String name;
        public int num;

        public GiftItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.amount);
            dest.writeString(this.icon);
            dest.writeString(this.itemId);
            dest.writeString(this.name);
            dest.writeInt(this.num);
        }

        protected GiftItem(Parcel in) {
            this.amount = in.readLong();
            this.icon = in.readString();
            this.itemId = in.readString();
            this.name = in.readString();
            this.num = in.readInt();
        }

        public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
            @Override
            public GiftItem createFromParcel(Parcel source) {
                return new GiftItem(source);
            }

            @Override
            public GiftItem[] newArray(int size) {
                return new GiftItem[size];
            }
        };
    }

    /**
     * One entry of receivelist: a text and the receiver, with the receiver nested as a Parcelable
     * that may be null.
     */
    public static class ReceiveListItemBean implements Parcelable {
        public String content;
        public AuchorBean userInfo;

        public ReceiveListItemBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeParcelable(this.userInfo, flags);
        }

        protected ReceiveListItemBean(Parcel in) {
            this.content = in.readString();
            this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        }

        public static final Creator<ReceiveListItemBean> CREATOR = new Creator<ReceiveListItemBean>() {
            @Override
            public ReceiveListItemBean createFromParcel(Parcel source) {
                return new ReceiveListItemBean(source);
            }

            @Override
            public ReceiveListItemBean[] newArray(int size) {
                return new ReceiveListItemBean[size];
            }
        };
    }
}
