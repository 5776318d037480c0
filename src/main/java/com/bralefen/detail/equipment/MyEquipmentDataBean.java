/*
 * Carries the server's equipment list and lets the list, and single items, travel between Android
 * components as Parcels. The outer bean writes its base fields, then the typed list. Each
 * MyEquipmentItem writes its fields in a fixed order, and its Parcel constructor reads them back
 * in that same order. MyEquipmentCurrentItem bundles one item with a position, and every CREATOR
 * rebuilds objects through these Parcel constructors.
 */
package com.bralefen.detail.equipment;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class MyEquipmentDataBean extends BaseBean {
    /**
     * May be null; writeTypedList and createTypedArrayList carry a null list through a Parcel as
     * null.
     */
    public List<MyEquipmentItem> equipmentLst;

    public MyEquipmentDataBean() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.equipmentLst);
    }

    protected MyEquipmentDataBean(Parcel in) {
        super(in);
        this.equipmentLst = in.createTypedArrayList(MyEquipmentItem.CREATOR);
    }

    /**
     * Lets Parcel readers rebuild the bean; newArray only allocates an array of the requested
     * size.
     */
    public static final Parcelable.Creator<MyEquipmentDataBean> CREATOR = new Parcelable.Creator<MyEquipmentDataBean>() {
        @Override
        public MyEquipmentDataBean createFromParcel(Parcel source) {
            return new MyEquipmentDataBean(source);
        }

        @Override
        public MyEquipmentDataBean[] newArray(int size) {
            return new MyEquipmentDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Pairs an item with a position. The item is written as a nested Parcelable, so reading it
     * back needs MyEquipmentItem's class loader.
     */
    public static class MyEquipmentCurrentItem implements Parcelable {
        public MyEquipmentItem item;
        public int position;

        public MyEquipmentCurrentItem(int position, MyEquipmentItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.item, flags);
            dest.writeInt(this.position);
        }

        protected MyEquipmentCurrentItem(Parcel in) {
            this.item = in.readParcelable(MyEquipmentItem.class.getClassLoader());
            this.position = in.readInt();
        }

        public static final Parcelable.Creator<MyEquipmentCurrentItem> CREATOR = new Parcelable.Creator<MyEquipmentCurrentItem>() {
            @Override
            public MyEquipmentCurrentItem createFromParcel(Parcel source) {
                return new MyEquipmentCurrentItem(source);
            }

            @Override
            public MyEquipmentCurrentItem[] newArray(int size) {
                return new MyEquipmentCurrentItem[size];
            }
        };
    }

    public static class MyEquipmentItem implements Parcelable {
        public String equipmentId;
        public String name;
        public String icon;
        public String iconEffect;
        public String content;
        public String text;
        /**
         * Items start at STATUS_UNUSE; the adapter's updateStatus also resets non-matching items
         * to this value.
         */
        public int status = STATUS_UNUSE;
        public String expiredStr;
        public boolean select;
        public int type;
        public int equipmentType;
        public static final int STATUS_UNUSE = 1;
        public static final int STATUS_USED = 2;

        /**
         * Prints every field; string fields are wrapped in single quotes, and null ones print as
         * null.
         */
        @Override
        public String toString() {
            return "MyEquipmentItem{" +
                    "equipmentId='" + equipmentId + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", iconEffect='" + iconEffect + '\'' +
                    ", content='" + content + '\'' +
                    ", text='" + text + '\'' +
                    ", status=" + status +
                    ", expiredStr='" + expiredStr + '\'' +
                    ", select=" + select +
                    ", type=" + type +
                    ", equipmentType=" + equipmentType +
                    '}';
        }

        public MyEquipmentItem() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.equipmentId);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeString(this.iconEffect);
            dest.writeString(this.content);
            dest.writeString(this.text);
            dest.writeInt(this.status);
            dest.writeString(this.expiredStr);
            dest.writeByte(this.select ? (byte) 1 : (byte) 0);
            dest.writeInt(this.type);
            dest.writeInt(this.equipmentType);
        }

        protected MyEquipmentItem(Parcel in) {
            this.equipmentId = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            this.iconEffect = in.readString();
            this.content = in.readString();
            this.text = in.readString();
            this.status = in.readInt();
            this.expiredStr = in.readString();
            // Any nonzero byte reads back as true.
            this.select = in.readByte() != 0;
            this.type = in.readInt();
            this.equipmentType = in.readInt();
        }

        public static final Parcelable.Creator<MyEquipmentItem> CREATOR = new Parcelable.Creator<MyEquipmentItem>() {
            @Override
            public MyEquipmentItem createFromParcel(Parcel source) {
                return new MyEquipmentItem(source);
            }

            @Override
            public MyEquipmentItem[] newArray(int size) {
                return new MyEquipmentItem[size];
            }
        };
    }
}
