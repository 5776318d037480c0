/*
 * Holds one gift collection entry (counts, a float value, a target text, a nested config and a
 * receiver) and carries it across Android Parcel boundaries. Parcel is read by position, so
 * writeToParcel and the protected Parcel constructor must handle the fields in the same order and
 * with the same types. CREATOR is what Android calls to rebuild instances, and the nested
 * GiftCollectionConfig follows the same pattern inside its parent's parcel.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class GiftPictorialBean implements Parcelable {

    public int num;
    public int star;
    public float starNum;
    public String targetStr;
    public GiftCollectionConfig giftCollectionConfig;
    public AuchorBean title_receiver;

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this empty
     * one keeps plain construction possible.
     */
    public GiftPictorialBean() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.num);
        dest.writeInt(this.star);
        dest.writeFloat(this.starNum);
        dest.writeString(this.targetStr);
        // writeParcelable stores the object's class name before its fields and accepts null, so an
        // absent config or receiver comes back as null.
        dest.writeParcelable(this.giftCollectionConfig, flags);
        dest.writeParcelable(this.title_receiver, flags);
    }

    protected GiftPictorialBean(Parcel in) {
        this.num = in.readInt();
        this.star = in.readInt();
        this.starNum = in.readFloat();
        this.targetStr = in.readString();
        // The class loader lets Parcel resolve the class name stored in the stream, and these two
        // reads must stay in the order of the two writes.
        this.giftCollectionConfig = in.readParcelable(GiftCollectionConfig.class.getClassLoader());
        this.title_receiver = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<GiftPictorialBean> CREATOR = new Parcelable.Creator<GiftPictorialBean>() {
        @Override
        public GiftPictorialBean createFromParcel(Parcel source) {
            return new GiftPictorialBean(source);
        }

        @Override
        public GiftPictorialBean[] newArray(int size) {
            return new GiftPictorialBean[size];
        }
    };

    public static class GiftCollectionConfig implements Parcelable {

        public String id;
        public String giftName;
        public int star1;
        public int star2;
        public int star3;
        public String tag;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Reversing star1 and star2 here but not in the constructor would silently swap their
            // values.
            dest.writeString(this.id);
            dest.writeString(this.giftName);
            dest.writeInt(this.star1);
            dest.writeInt(this.star2);
            dest.writeInt(this.star3);
            dest.writeString(this.tag);
        }

        /**
         * This is the only constructor the nested class declares, so it has no no-argument
         * constructor.
         */
        protected GiftCollectionConfig(Parcel in) {
            this.id = in.readString();
            this.giftName = in.readString();
            this.star1 = in.readInt();
            this.star2 = in.readInt();
            this.star3 = in.readInt();
            this.tag = in.readString();
        }

        public static final Parcelable.Creator<GiftCollectionConfig> CREATOR = new Parcelable.Creator<GiftCollectionConfig>() {
            @Override
            public GiftCollectionConfig createFromParcel(Parcel source) {
                return new GiftCollectionConfig(source);
            }

            @Override
            public GiftCollectionConfig[] newArray(int size) {
                return new GiftCollectionConfig[size];
            }
        };
    }
}
