/*
 * Describes a parcelable red packet: an id, an amount, a split type from the TYPE_ constants, a
 * host amount and income, a share count and a passphrase comment. It has no superclass state, so
 * it writes and reads only its own seven fields.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class RedBean implements Parcelable {
  public static final int TYPE_AVERAGE = 1; // 均分
  public static final int TYPE_RANDOM = 2; // 拼手气
  public static final int TYPE_FOR_ANCHOR = 3; // 针对主播的拼人品

  /**
   * tsid
   */
  public String tsId;
  /**
   * 金额
   */
  public int amount;
  /**
   * 类型
   */
  public int type;
  public int hostAmount;
  public int hostIncome;
  public int shares;
  /**
   * 口令
   */
  public String comment;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // type is written before amount, unlike the field order; the Parcel constructor mirrors this,
    // so both must change together.
    dest.writeString(this.tsId);
    dest.writeInt(this.type);
    dest.writeInt(this.amount);
    dest.writeInt(this.hostAmount);
    dest.writeInt(this.hostIncome);
    dest.writeInt(this.shares);
    dest.writeString(this.comment);
  }

  public RedBean() {
  }

  protected RedBean(Parcel in) {
    this.tsId = in.readString();
    this.type = in.readInt();
    this.amount = in.readInt();
    this.hostAmount = in.readInt();
    this.hostIncome = in.readInt();
    this.shares = in.readInt();
    this.comment = in.readString();
  }

  public static final Creator<RedBean> CREATOR = new Creator<RedBean>() {
    @Override
    public RedBean createFromParcel(Parcel source) {
      return new RedBean(source);
    }

    @Override
    public RedBean[] newArray(int size) {
      return new RedBean[size];
    }
  };
}
