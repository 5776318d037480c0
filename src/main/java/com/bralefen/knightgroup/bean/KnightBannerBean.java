/*
 * Wraps a list of banner cards, each with image, title and target strings, for passing through a
 * Parcel. The outer bean extends BaseBean and writes that state before the list. KnightBanner
 * implements Parcelable directly, so it writes only its three strings. Read order mirrors write
 * order in both classes.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class KnightBannerBean extends BaseBean {
    /**
     * Unlike the other list fields in this package, there is no default, so this is null until
     * assigned. writeTypedList then stores a null marker, and createTypedArrayList returns null
     * again.
     */
    public List<KnightBanner> cards;

    public KnightBannerBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.cards);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected KnightBannerBean(Parcel in) {
        super(in);
        this.cards = in.createTypedArrayList(KnightBanner.CREATOR);
    }

    public static final Creator<KnightBannerBean> CREATOR = new Creator<KnightBannerBean>() {
        @Override
        public KnightBannerBean createFromParcel(Parcel source) {
            return new KnightBannerBean(source);
        }

        @Override
        public KnightBannerBean[] newArray(int size) {
            return new KnightBannerBean[size];
        }
    };

    /**
     * Carries no BaseBean state, so its parcel holds exactly three strings and no superclass data.
     */
    public static class KnightBanner implements Parcelable{
        public String image;
        public String title;
        public String target;

        public KnightBanner() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is image, title, target, and the constructor reads in the same order.
            // Swapping two lines on one side swaps the values silently, since all three are
            // strings.
            dest.writeString(this.image);
            dest.writeString(this.title);
            dest.writeString(this.target);
        }

        protected KnightBanner(Parcel in) {
            this.image = in.readString();
            this.title = in.readString();
            this.target = in.readString();
        }

        public static final Creator<KnightBanner> CREATOR = new Creator<KnightBanner>() {
            @Override
            public KnightBanner createFromParcel(Parcel source) {
                return new KnightBanner(source);
            }

            @Override
            public KnightBanner[] newArray(int size) {
                return new KnightBanner[size];
            }
        };
    }
}
