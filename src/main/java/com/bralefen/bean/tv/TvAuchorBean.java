/*
 * Extends the AuchorBean host record with an avatar address, a room category, a label list and a
 * start time, and carries all of them through an Android Parcel.
 */
package com.bralefen.bean.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

import java.util.List;

public class TvAuchorBean extends AuchorBean {
  public String icon; // 头像地址
  public String live_cate;  // 直播间分类
  public List<String> labels;  // 标签
  public long startime; // 开播时间

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parent's fields go first so that the Parcel constructor can read them back with
    // super(in) before these four, in the same order.
    super.writeToParcel(dest, flags);
    dest.writeString(this.icon);
    dest.writeString(this.live_cate);
    dest.writeStringList(this.labels);
    dest.writeLong(this.startime);
  }

  public TvAuchorBean() {
  }

  protected TvAuchorBean(Parcel in) {
    super(in);
    this.icon = in.readString();
    this.live_cate = in.readString();
    this.labels = in.createStringArrayList();
    this.startime = in.readLong();
  }

  public static final Parcelable.Creator<TvAuchorBean> CREATOR = new Parcelable.Creator<TvAuchorBean>() {
    @Override
    public TvAuchorBean createFromParcel(Parcel source) {
      return new TvAuchorBean(source);
    }

    @Override
    public TvAuchorBean[] newArray(int size) {
      return new TvAuchorBean[size];
    }
  };
}
