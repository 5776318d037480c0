/*
 * Holds one page of world red packets: the item list, an offset and a total kept as strings, and a
 * more flag. After BaseBean's fields it writes the list as typed Parcelables, which are rebuilt
 * with WorldRedPacketItemBean.CREATOR.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class WorldRedPacketBean extends BaseBean {

  public ArrayList<WorldRedPacketItemBean> redpacket_list;
  public String offset;
  public String total;
  public boolean more;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(this.redpacket_list);
    dest.writeString(this.offset);
    dest.writeString(this.total);
    // A boolean travels as one byte, 1 for true and 0 for false; reading treats any nonzero byte
    // as true.
    dest.writeByte(this.more ? (byte) 1 : (byte) 0);
  }

  public WorldRedPacketBean() {
  }

  protected WorldRedPacketBean(Parcel in) {
    super(in);
    this.redpacket_list = in.createTypedArrayList(WorldRedPacketItemBean.CREATOR);
    this.offset = in.readString();
    this.total = in.readString();
    this.more = in.readByte() != 0;
  }

  public static final Parcelable.Creator<WorldRedPacketBean> CREATOR = new Parcelable.Creator<WorldRedPacketBean>() {
    @Override
    public WorldRedPacketBean createFromParcel(Parcel source) {
      return new WorldRedPacketBean(source);
    }

    @Override
    public WorldRedPacketBean[] newArray(int size) {
      return new WorldRedPacketBean[size];
    }
  };
}
