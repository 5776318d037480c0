/*
 * Carries a red packet status payload: a has_redpacket value, whether to call the server, whether
 * to show a verification link, and that link's URL. Its fields are written to a Parcel after the
 * BaseBean fields and are read back in the same order.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GetPocketWorldRedPKGBean extends BaseBean {

  public long has_redpacket = 0;
  /**
   * 请求服务器 0 不请求 1 请求
   */
  public int request_server = 1;
  /**
   * 验证链接 0不可见 1可见
   */
  public int verify_code = VERIFY_CODE_INVISIABLE;
  public String verify_url;

  /**
   * Matches the default of request_server, so a fresh bean asks the server unless a payload sets
   * 0.
   */
  public static final int REQUEST_SERVER = 1;
  /**
   * This is the default of verify_code, so the link stays hidden until a payload sets
   * VERIFY_CODE_VISIABLE.
   */
  public static final int VERIFY_CODE_INVISIABLE = 0;
  public static final int VERIFY_CODE_VISIABLE = 1;

  @Override
  public String toString() {
    return "GetPocketWorldRedPKGBean{" +
            "has_redpacket=" + has_redpacket +
            ", request_server=" + request_server +
            ", verify_code=" + verify_code +
            ", verify_url='" + verify_url + '\'' +
            '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeLong(this.has_redpacket);
    dest.writeInt(this.request_server);
    dest.writeInt(this.verify_code);
    dest.writeString(this.verify_url);
  }

  public GetPocketWorldRedPKGBean() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel wrote them: a long, two ints, then a
   * string.
   */
  protected GetPocketWorldRedPKGBean(Parcel in) {
    super(in);
    this.has_redpacket = in.readLong();
    this.request_server = in.readInt();
    this.verify_code = in.readInt();
    this.verify_url = in.readString();
  }

  public static final Parcelable.Creator<GetPocketWorldRedPKGBean> CREATOR = new Parcelable.Creator<GetPocketWorldRedPKGBean>() {
    @Override
    public GetPocketWorldRedPKGBean createFromParcel(Parcel source) {
      return new GetPocketWorldRedPKGBean(source);
    }

    @Override
    public GetPocketWorldRedPKGBean[] newArray(int size) {
      return new GetPocketWorldRedPKGBean[size];
    }
  };
}
