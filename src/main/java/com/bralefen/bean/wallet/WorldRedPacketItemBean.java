/*
 * Models one world red packet and runs its display timing on a clock counted in server seconds.
 * init takes modtime as the base, loads the fly-screen and main-screen limits from ext, and
 * records an elapsedRealtime mark. updateModTime then moves currTime forward by the whole seconds
 * since that mark. Every check (expiry, fly, main display, open offset, five minutes) compares
 * against currTime, so updateModTime should run before them.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.bralefen.bean.AuchorBean;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.lidroid.xutils.BaseBean;

public class WorldRedPacketItemBean extends BaseBean {

  public String ts_id;
  public String dcsn;
  public String hostuid; // 主播 id
  public String feedid;  // FEED ID
  public String sender;
  public long amount;
  public String shares;
  public String comment; // 文字
  public int status; // 1:可开 3:已过期
  public long addtime;
  public long modtime;
  public long opentime; // 可开时间 时间戳 类型是秒
  public long expiretime; // 过期时间 类型 是秒
  public WorldRedPacketExtBean ext;
  public AuchorBean senderinfo;
  public String guid;
  public String simple_amount; // 显示金额

  private static final int FLY_TIME_INTERVAL = 60; // 飞屏时间间隔
  public int flyCount = 0; // 飞屏个数
  public int flynexttime = 0; // 下一次飞屏的时间间隔
  public int showMainTime; // 主界面显示时长 毫秒
  public long lastUpdateTime; // 同步时间 modtime 用
  public long offsetTime;
  public long currTime;
  /** The five-minute tip was already shown for this packet (kept on screen only). */
  public boolean has5min;

  public WorldRedPacketItemBean() {
  }

  /**
   * isExpire runs first and sets status to 3 once the packet has expired, so an expired packet
   * fails both checks.
   */
  public boolean canShow() {
    return !isExpire() && status == 1;
  }

  public long getOpenTimeOffset() {
    long diff = opentime - currTime;
    // Being more than five seconds past opentime collapses to -10. For example, with opentime 100,
    // currTime 103 gives -3 and currTime 110 gives -10.
    if (diff < -5) {
      return -10;
    }
    return diff;
  }

  public void init(long modtimes) {
    if (modtimes > 0)
      modtime = modtimes;
    if (ext != null) {
      flyCount = ext.live_count;
      // This is zeroed so that the first isSendFlyWorldRedPacket call fires at once.
      flynexttime = 0;
      showMainTime = ext.show_time * 1000;
    }
    lastUpdateTime = SystemClock.elapsedRealtime();
    currTime = modtime;

  }


  public boolean isExpire() {
    long diff = expiretime - currTime;
    // Reaching expiretime exactly counts as expired; nothing in this class sets status back from
    // 3.
    if (diff <= 0) {
      status = 3;
      return true;
    }
    return false;
  }

  /**
   * 主界面飞屏
   */
  public boolean isSendFlyWorldRedPacket() {
    if (isExpire()) return false;

    if (flyCount > 0) {
      // With flyCount 2, call 1 fires and sets 60, calls 2 to 61 count down to 0, and call 62
      // fires the last one.
      if (flynexttime <= 0) {
        flynexttime = FLY_TIME_INTERVAL; // 刷新飞屏时间，下一次飞屏时间间隔为x 秒
        flyCount--;
        return true;
      }
      flynexttime--;
    }
    return false;
  }

  /**
   * 显示主界面
   */

  public boolean isShowMain() {
    if (isExpire()) return false;

    // 600 seconds after addtime the main display stops and showMainTime is cleared.
    if (currTime - addtime > 10 * 60) {//超过十分钟不再显示
      showMainTime = 0;
      return false;
    }

    if (ext != null) {
      showMainTime = ext.show_time * 1000;
      // A show_time under one second, such as 0, falls back to 30000 ms.
      if (showMainTime < 1000) {
        showMainTime = 30 * 1000;
      }
      return true;
    }
    // Without ext nothing shows, and showMainTime is left unchanged.
    return false;


  }

  /**
   * 红包开启是否已超过五分钟
   */
  public boolean openNext5Minutes() {

    long dif = (currTime - opentime);
    // Both times are in seconds, so 300 means five minutes; this check ignores expiry.
    if (dif >= 5 * 60) {///单位为秒
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "WorldRedPacketItemBean{" +
            "ts_id='" + ts_id + '\'' +
            ", dcsn='" + dcsn + '\'' +
            ", hostuid='" + hostuid + '\'' +
            ", feedid='" + feedid + '\'' +
            ", sender='" + sender + '\'' +
            ", amount=" + amount +
            ", shares='" + shares + '\'' +
            ", comment='" + comment + '\'' +
            ", status=" + status +
            ", addtime=" + addtime +
            ", modtime=" + modtime +
            ", opentime=" + opentime +
            ", expiretime=" + expiretime +
            ", ext=" + ext +
            ", senderinfo=" + senderinfo +
            ", guid='" + guid + '\'' +
            ", simple_amount='" + simple_amount + '\'' +
            ", flyCount=" + flyCount +
            ", flynexttime=" + flynexttime +
            ", showMainTime=" + showMainTime +
            '}';
  }

  public void updateModTime() {
    if (lastUpdateTime > 0) {
      // Counts the whole seconds since the mark; below 1000 ms this is 0 and currTime stays put.
      offsetTime = (SystemClock.elapsedRealtime() - lastUpdateTime) / 1000;
      if (offsetTime > 0) {
        // The mark is not moved here, so each call adds the full time since init to the same
        // modtime. For example, modtime 1000 with 2500 ms elapsed gives 1002.
        currTime = offsetTime + modtime;
        offsetTime = 0;
        long mMaxTime = WorldRedPackageManager.maxTime.get();
        // If the shared maxTime is later, the clock jumps to it, and both the base and the mark
        // are reset there.
        if (currTime < mMaxTime) {
          currTime = mMaxTime;
          modtime = mMaxTime;
          lastUpdateTime = SystemClock.elapsedRealtime();
        }

      }
    } else {
      // Without a mark, as after unparceling, this call only sets one.
      lastUpdateTime = SystemClock.elapsedRealtime();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.ts_id);
    dest.writeString(this.dcsn);
    dest.writeString(this.hostuid);
    dest.writeString(this.feedid);
    dest.writeString(this.sender);
    dest.writeLong(this.amount);
    dest.writeString(this.shares);
    dest.writeString(this.comment);
    dest.writeInt(this.status);
    dest.writeLong(this.addtime);
    dest.writeLong(this.modtime);
    dest.writeLong(this.opentime);
    dest.writeLong(this.expiretime);
    dest.writeParcelable(this.ext, flags);
    dest.writeParcelable(this.senderinfo, flags);
    dest.writeString(this.guid);
    dest.writeString(this.simple_amount);
    dest.writeInt(this.flyCount);
    dest.writeInt(this.flynexttime);
    dest.writeInt(this.showMainTime);
  }

  /**
   * Reads fields in their written order; ext and senderinfo need their class loaders, and the
   * clock fields start at zero.
   */
  protected WorldRedPacketItemBean(Parcel in) {
    this.ts_id = in.readString();
    this.dcsn = in.readString();
    this.hostuid = in.readString();
    this.feedid = in.readString();
    this.sender = in.readString();
    this.amount = in.readLong();
    this.shares = in.readString();
    this.comment = in.readString();
    this.status = in.readInt();
    this.addtime = in.readLong();
    this.modtime = in.readLong();
    this.opentime = in.readLong();
    this.expiretime = in.readLong();
    this.ext = in.readParcelable(WorldRedPacketExtBean.class.getClassLoader());
    this.senderinfo = in.readParcelable(AuchorBean.class.getClassLoader());
    this.guid = in.readString();
    this.simple_amount = in.readString();
    this.flyCount = in.readInt();
    this.flynexttime = in.readInt();
    this.showMainTime = in.readInt();
  }

  public static final Parcelable.Creator<WorldRedPacketItemBean> CREATOR = new Parcelable.Creator<WorldRedPacketItemBean>() {
    @Override
    public WorldRedPacketItemBean createFromParcel(Parcel source) {
      return new WorldRedPacketItemBean(source);
    }

    @Override
    public WorldRedPacketItemBean[] newArray(int size) {
      return new WorldRedPacketItemBean[size];
    }
  };
}
