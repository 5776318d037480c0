/*
 * Carries one int naming which fragment should be closed, either TYPE_CHOOSE_MUSIC or TYPE_DEL_MV,
 * and writes it to and reads it from a Parcel so it can be passed between Android components.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseMusicFragmentBean implements Parcelable {
    /**
     * 选歌界面
     */
    public static final int TYPE_CHOOSE_MUSIC = 1;
    /**
     * 删除mv
     */
    public static final int TYPE_DEL_MV = 2;

    public CloseMusicFragmentBean(int type) {
        this.type = type;
    }

    /**
     * 要关掉的fragment
     */
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is the only value written, so the Parcel constructor must read exactly one int
        // back.
        dest.writeInt(this.type);
    }

    protected CloseMusicFragmentBean(Parcel in) {
        this.type = in.readInt();
    }

    public static final Creator<CloseMusicFragmentBean> CREATOR = new Creator<CloseMusicFragmentBean>() {
        @Override
        public CloseMusicFragmentBean createFromParcel(Parcel source) {
            return new CloseMusicFragmentBean(source);
        }

        @Override
        public CloseMusicFragmentBean[] newArray(int size) {
            return new CloseMusicFragmentBean[size];
        }
    };
}
