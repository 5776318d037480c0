/*
 * Holds extra display settings for a world red packet, which WorldRedPacketItemBean reads:
 * show_time in seconds becomes its main-screen time in milliseconds, and live_count seeds its
 * fly-screen count.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class WorldRedPacketExtBean implements Parcelable {
  public int show_time; // 停留时间 单位（秒）
  public int level;  // 红包等级
  public int live_count; // 飞屏最大总数

  @Override
  public String toString() {
    return "WorldRedPacketExtBean{" +
            "show_time=" + show_time +
            ", level=" + level +
            ", live_count=" + live_count +
            '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Three ints are written and read in the order show_time, level, live_count, and the Parcel
    // constructor must keep this order.
    dest.writeInt(this.show_time);
    dest.writeInt(this.level);
    dest.writeInt(this.live_count);
  }

  public WorldRedPacketExtBean() {
  }

  protected WorldRedPacketExtBean(Parcel in) {
    this.show_time = in.readInt();
    this.level = in.readInt();
    this.live_count = in.readInt();
  }

  public static final Creator<WorldRedPacketExtBean> CREATOR = new Creator<WorldRedPacketExtBean>() {
    @Override
    public WorldRedPacketExtBean createFromParcel(Parcel source) {
      return new WorldRedPacketExtBean(source);
    }

    @Override
    public WorldRedPacketExtBean[] newArray(int size) {
      return new WorldRedPacketExtBean[size];
    }
  };
}
