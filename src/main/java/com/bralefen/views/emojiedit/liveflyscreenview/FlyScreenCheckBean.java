/*
 * Records a picked fly-screen entry together with its position and page; FlyCommentManager stores
 * it as JSON in preferences, and it also travels through Parcel.
 */
package com.bralefen.views.emojiedit.liveflyscreenview;

import android.os.Parcel;
import android.os.Parcelable;

public class FlyScreenCheckBean implements Parcelable {
    /**
     * Both start at -1 and keep that value until a caller assigns them.
     */
    public int position = -1;
    public int page = -1;
    public FlyBean mFlyBean;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeInt(this.page);
        // The nested bean is written after position and page and read back in that slot with
        // FlyBean's class loader; a null bean round-trips as null.
        dest.writeParcelable(this.mFlyBean, flags);
    }

    public FlyScreenCheckBean() {
    }

    protected FlyScreenCheckBean(Parcel in) {
        this.position = in.readInt();
        this.page = in.readInt();
        this.mFlyBean = in.readParcelable(FlyBean.class.getClassLoader());
    }

    public static final Creator<FlyScreenCheckBean> CREATOR = new Creator<FlyScreenCheckBean>() {
        @Override
        public FlyScreenCheckBean createFromParcel(Parcel source) {
            return new FlyScreenCheckBean(source);
        }

        @Override
        public FlyScreenCheckBean[] newArray(int size) {
            return new FlyScreenCheckBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
