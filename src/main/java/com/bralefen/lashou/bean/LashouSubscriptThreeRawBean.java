/*
 * Subscript bean for type 1001, built by parseSubscriptBean through Gson, whose Ext holds an
 * image, two color strings and a list of prop and val Item pairs. Parceling writes the base
 * fields, then ext as a nested Parcelable. Ext writes its three strings and then the items as a
 * typed list, which its Parcel constructor rebuilds with Item.CREATOR.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

// 订阅三行，随机
public class LashouSubscriptThreeRawBean extends LashouSubscriptDefaultBean {

    public static final int STATE_TYPE = 1001;
    public Ext ext;

    @Override
    public int describeContents() {
        return 0;
    }

    public LashouSubscriptThreeRawBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the base fields that super wrote, matching the constructor's super(in)
        // then readParcelable.
        dest.writeParcelable(this.ext, flags);
    }

    protected LashouSubscriptThreeRawBean(Parcel in) {
        super(in);
        this.ext = in.readParcelable(Ext.class.getClassLoader());
    }

    public static final Parcelable.Creator<LashouSubscriptThreeRawBean> CREATOR = new Parcelable.Creator<LashouSubscriptThreeRawBean>() {
        @Override
        public LashouSubscriptThreeRawBean createFromParcel(Parcel source) {
            return new LashouSubscriptThreeRawBean(source);
        }

        @Override
        public LashouSubscriptThreeRawBean[] newArray(int size) {
            return new LashouSubscriptThreeRawBean[size];
        }
    };

    /**
     * One list row, a prop and its val, parceled as two strings in that order.
     */
    public static class Item implements Parcelable {
        public String prop;
        public String val;

        public Item() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.prop);
            dest.writeString(this.val);
        }

        protected Item(Parcel in) {
            this.prop = in.readString();
            this.val = in.readString();
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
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

    public static class Ext implements Parcelable {

        public String image;
        public String prop_color;
        public String val_color;
        public List<Item> items;

        public Ext() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.image);
            dest.writeString(this.prop_color);
            dest.writeString(this.val_color);
            // writeTypedList writes the count and then each Item without a class name; a null list
            // is written as -1 and comes back as null.
            dest.writeTypedList(this.items);
        }

        protected Ext(Parcel in) {
            this.image = in.readString();
            this.prop_color = in.readString();
            this.val_color = in.readString();
            // Item.CREATOR must be given because the typed list stores no class name to resolve
            // the element type.
            this.items = in.createTypedArrayList(Item.CREATOR);
        }

        public static final Parcelable.Creator<Ext> CREATOR = new Parcelable.Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel source) {
                return new Ext(source);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };
    }

}
