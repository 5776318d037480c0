/*
 * One knight group news entry with text, a time string, club and live ids and a link, parcelled
 * after the BaseBean part in declaration order.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class KnightNews extends BaseBean {

    public String content;//内容
    /**
     * Kept as a String, so it travels through the parcel with writeString rather than as a number.
     */
    public String addtime;//时间戳
    public int clubId;//团id
    public int liveid;//直播id=0表示不可进入
    public String url;//链接

    public KnightNews() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Strings and ints are interleaved, so the constructor must read string, string, int, int,
        // string in exactly this sequence or every later field shifts.
        dest.writeString(this.content);
        dest.writeString(this.addtime);
        dest.writeInt(this.clubId);
        dest.writeInt(this.liveid);
        dest.writeString(this.url);
    }

    protected KnightNews(Parcel in) {
        super(in);
        this.content = in.readString();
        this.addtime = in.readString();
        this.clubId = in.readInt();
        this.liveid = in.readInt();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KnightNews> CREATOR = new Parcelable.Creator<KnightNews>() {
        @Override
        public KnightNews createFromParcel(Parcel source) {
            return new KnightNews(source);
        }

        @Override
        public KnightNews[] newArray(int size) {
            return new KnightNews[size];
        }
    };
}
