/*
 * Parcelable payload extending BaseBean with two strings, a flag and a list of pay configs.
 * Serialization writes the superclass state first and then this class's fields. The Parcel
 * constructor reads them back in that same order, starting with super(in).
 */
package com.bralefen.guard.dialog.yuanzheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RandomExpeditionEntity extends BaseBean {
    public String invadeBannerLeft;
    public String invadeBannerRight;
    public boolean invade;
    public List<RandomExpeditionPayConfig> invadePayConfigList;

    protected RandomExpeditionEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data must come first because the Parcel constructor calls super(in) before
        // reading this class's own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.invadeBannerLeft);
        dest.writeString(this.invadeBannerRight);
        dest.writeByte(this.invade ? (byte) 1 : (byte) 0);
        // Each element is written by its own writeToParcel and rebuilt by
        // RandomExpeditionPayConfig.CREATOR below. A null list comes back as null.
        dest.writeTypedList(this.invadePayConfigList);
    }

    protected RandomExpeditionEntity(Parcel in) {
        super(in);
        this.invadeBannerLeft = in.readString();
        this.invadeBannerRight = in.readString();
        this.invade = in.readByte() != 0;
        this.invadePayConfigList = in.createTypedArrayList(RandomExpeditionPayConfig.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RandomExpeditionEntity> CREATOR = new Parcelable.Creator<RandomExpeditionEntity>() {
        @Override
        public RandomExpeditionEntity createFromParcel(Parcel source) {
            return new RandomExpeditionEntity(source);
        }

        @Override
        public RandomExpeditionEntity[] newArray(int size) {
            return new RandomExpeditionEntity[size];
        }
    };
}
