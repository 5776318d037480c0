/*
 * Holds numeric bounds (amountMax/amountMin, numMax/numMin), the message strings tied to them,
 * several other display texts and a list of GiftDialogItem entries, and carries all of it through
 * an Android Parcel. writeToParcel writes the BaseBean part first and then each field in a fixed
 * order. The Parcel constructor reads them back in exactly that order, so any field added, removed
 * or moved must change in both places identically. GiftDialogItem is the nested element type; it
 * is serialised the same way and rebuilt through its own CREATOR.
 */
package com.bralefen.redpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RedPacketConfigBean extends BaseBean{

    public int amountMax;
    public int amountMin;
    public String amountMaxToast;
    public String amountMinToast;
    public String amountToast;
    public String battleText;
    public int numMax;
    public int numMin;
    public String numToast;
    public String numMaxToast;
    public String numMinToast;
    public String beanText;
    public List<GiftDialogItem> giftDialogItemList;
    public String giftDialogText;

    public String giftText;

    public RedPacketConfigBean(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseBean part must come first because the Parcel constructor calls super(in) before
        // reading anything else; if either side changes this, every later read is shifted.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.amountMax);
        dest.writeInt(this.amountMin);
        dest.writeString(this.amountMaxToast);
        dest.writeString(this.amountMinToast);
        dest.writeString(this.amountToast);
        dest.writeString(this.battleText);
        dest.writeInt(this.numMax);
        dest.writeInt(this.numMin);
        dest.writeString(this.numToast);
        dest.writeString(this.numMaxToast);
        dest.writeString(this.numMinToast);
        dest.writeString(this.beanText);
        // writeTypedList writes a length (-1 for a null list) and then each item's own
        // writeToParcel; createTypedArrayList below reverses this and returns null for a null
        // list.
        dest.writeTypedList(this.giftDialogItemList);
        dest.writeString(this.giftDialogText);
        dest.writeString(this.giftText);
    }

    /**
     * The reads mirror writeToParcel one for one: ints with readInt, strings with readString, the
     * list last but two.
     */
    protected RedPacketConfigBean(Parcel in) {
        super(in);
        this.amountMax = in.readInt();
        this.amountMin = in.readInt();
        this.amountMaxToast = in.readString();
        this.amountMinToast = in.readString();
        this.amountToast = in.readString();
        this.battleText = in.readString();
        this.numMax = in.readInt();
        this.numMin = in.readInt();
        this.numToast = in.readString();
        this.numMaxToast=in.readString();
        this.numMinToast=in.readString();
        this.beanText=in.readString();
        // GiftDialogItem.CREATOR rebuilds each element through GiftDialogItem's protected Parcel
        // constructor.
        this.giftDialogItemList = in.createTypedArrayList(GiftDialogItem.CREATOR);
        this.giftDialogText = in.readString();
        this.giftText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<RedPacketConfigBean> CREATOR = new Parcelable.Creator<RedPacketConfigBean>() {
        @Override
        public RedPacketConfigBean createFromParcel(Parcel source) {
            return new RedPacketConfigBean(source);
        }

        @Override
        public RedPacketConfigBean[] newArray(int size) {
            return new RedPacketConfigBean[size];
        }
    };

    /**
     * One gift entry of giftDialogItemList; it does not extend BaseBean, so its parcel holds only
     * these five fields.
     */
    public static class GiftDialogItem implements Parcelable{
        public String icon;
        public String name;
        public int num;
        public int amount;
        public String itemId;

        public GiftDialogItem(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.icon);
            dest.writeString(this.name);
            dest.writeInt(this.num);
            dest.writeInt(this.amount);
            dest.writeString(this.itemId);
        }

        /**
         * Reads in the same order writeToParcel writes: icon, name, num, amount, itemId.
         */
        protected GiftDialogItem(Parcel in) {
            this.icon = in.readString();
            this.name = in.readString();
            this.num = in.readInt();
            this.amount = in.readInt();
            this.itemId = in.readString();
        }

        public static final Creator<GiftDialogItem> CREATOR = new Creator<GiftDialogItem>() {
            @Override
            public GiftDialogItem createFromParcel(Parcel source) {
                return new GiftDialogItem(source);
            }

            @Override
            public GiftDialogItem[] newArray(int size) {
                return new GiftDialogItem[size];
            }
        };
    }

}
