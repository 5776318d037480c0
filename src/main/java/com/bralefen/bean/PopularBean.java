/*
 * Bundles a live item, its anchor, a replay and a card under one type tag, and carries them
 * through a Parcel after the BaseBean part. Each nested object is written as a Parcelable and read
 * with its own class loader, in the order live, anchor, replay, type, image flag, card.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.CardBean;
import com.lidroid.xutils.BaseBean;

public class PopularBean extends BaseBean implements Parcelable{

    /**
     * The type field holds one of these two values to mark a live item or a replay.
     */
    public static final int TYPE_LIVING = 1;  // 表示这个是一个直播，或者热门直播
    public static final int TYPE_REPLAY = 2;  // 表示这个是一个回放，或者历史回放

    public LiveBean live;
    public AuchorBean anchor;
    public ReplayBean replay;
    // 表示这是一个热门还是历史回顾
    public int type;
    //表示大图片（seek）是否加载过了
    public boolean isLoadedImage;
    //表示已经做过动画了
    public boolean isShowedAnimal;

    /**
     * cardBean goes last in the parcel, after the isLoadedImage byte.
     */
    public CardBean cardBean;

    public PopularBean() {
    }

    @Override
    public String toString() {
        return "PopularBean{" +
                "live=" + live +
                ", anchor=" + anchor +
                ", replay=" + replay +
                ", type=" + type +
                ", isLoadedImage=" + isLoadedImage +
                ", isShowedAnimal=" + isShowedAnimal +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.live, flags);
        dest.writeParcelable(this.anchor, flags);
        dest.writeParcelable(this.replay, flags);
        dest.writeInt(this.type);
        // isShowedAnimal is not written, so an object rebuilt from a parcel starts with it false.
        dest.writeByte(isLoadedImage ? (byte) 1 : (byte) 0);

        dest.writeParcelable(this.cardBean, flags);
    }

    protected PopularBean(Parcel in) {
        super(in);
        // Each nested read returns null where null was written, and the reads must keep the write
        // order because Parcel positions are sequential.
        this.live = in.readParcelable(LiveBean.class.getClassLoader());
        this.anchor = in.readParcelable(AuchorBean.class.getClassLoader());
        this.replay = in.readParcelable(ReplayBean.class.getClassLoader());
        this.type = in.readInt();
        this.isLoadedImage = in.readByte() != 0;

        this.cardBean = in.readParcelable(CardBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PopularBean> CREATOR = new Parcelable.Creator<PopularBean>() {
        @Override
        public PopularBean createFromParcel(Parcel source) {
            return new PopularBean(source);
        }

        @Override
        public PopularBean[] newArray(int size) {
            return new PopularBean[size];
        }
    };
}
