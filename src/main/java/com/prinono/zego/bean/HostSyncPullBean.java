/*
 * Deprecated holder for a callfreq int, a key string and a nested MessageBean, parcelled after
 * BaseBean state. MessageBean groups four parcelable parts, one of them BuffPrice, which holds
 * buff timing and version values plus two nested parcelables. Each type writes its fields in one
 * order and reads them back in the same order through its protected Parcel constructor. Nested
 * objects go through writeParcelable, which stores the class name so the reader can find the
 * matching CREATOR.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.fansgroup.bean.ClubMissionProgressBean;
import com.lidroid.xutils.BaseBean;

@Deprecated
public class HostSyncPullBean extends BaseBean {
    public int callfreq;
    public MessageBean msg;
    public String key;

    public HostSyncPullBean() {
    }

    /**
     * Writes BaseBean state first, then callfreq, msg and key. msg may be null, and
     * writeParcelable and readParcelable carry that null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.callfreq);
        dest.writeParcelable(this.msg, flags);
        dest.writeString(this.key);
    }

    protected HostSyncPullBean(Parcel in) {
        super(in);
        this.callfreq = in.readInt();
        // The MessageBean class loader lets readParcelable find the CREATOR for the class name
        // that writeToParcel stored.
        this.msg = in.readParcelable(MessageBean.class.getClassLoader());
        this.key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HostSyncPullBean> CREATOR = new Creator<HostSyncPullBean>() {
        @Override
        public HostSyncPullBean createFromParcel(Parcel source) {
            return new HostSyncPullBean(source);
        }

        @Override
        public HostSyncPullBean[] newArray(int size) {
            return new HostSyncPullBean[size];
        }
    };

    /**
     * Four optional parts. Each is written with writeParcelable and may be null.
     */
    public static class MessageBean implements Parcelable {

        public FastGift external_gift;
        public BuffPrice buff_price;
        public ClubMissionProgressBean club_task_target;
        public GiftExtraConfig gift_extra_config;

        public MessageBean() {
        }

        /**
         * The write order is buff_price, club_task_target, external_gift, gift_extra_config, which
         * differs from the declaration order. The constructor below reads in write order, and that
         * is the order that counts.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.buff_price, flags);
            dest.writeParcelable(this.club_task_target, flags);
            dest.writeParcelable(this.external_gift, flags);
            dest.writeParcelable(this.gift_extra_config, flags);
        }

        /**
         * Each readParcelable passes a class loader so that the class name stored in the parcel
         * can be resolved.
         */
        protected MessageBean(Parcel in) {
            this.buff_price = in.readParcelable(BuffPrice.class.getClassLoader());
            this.club_task_target = in.readParcelable(ClubMissionProgressBean.class.getClassLoader());
            this.external_gift = in.readParcelable(FastGift.class.getClassLoader());
            this.gift_extra_config = in.readParcelable(GiftExtraConfig.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
            @Override
            public MessageBean createFromParcel(Parcel source) {
                return new MessageBean(source);
            }

            @Override
            public MessageBean[] newArray(int size) {
                return new MessageBean[size];
            }
        };
    }


    /**
     * Only the fields that writeToParcel writes survive a parcel round trip. buff_effect is not
     * among them, so it comes back null.
     */
    public static class BuffPrice implements Parcelable {
        public String buff_type;
        public float buff_ratio;
        public int buff_time;
        public String ver;
        public long giftid;
        public String sync;
        public long time;
        public long total_endtime;
        public long version;
        public AuchorBean active_buff_info;
        public BuffRoomEffectBean buff_room_effect;
        public GiftEffectModel buff_effect;

        public BuffPrice() {
        }

        /**
         * Each number keeps one width on both sides: float for buff_ratio, int for buff_time, and
         * long for giftid, time, total_endtime and version. Reading any of them at a different
         * width would shift every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.buff_type);
            dest.writeFloat(this.buff_ratio);
            dest.writeInt(this.buff_time);
            dest.writeString(this.ver);
            dest.writeLong(this.giftid);
            dest.writeString(this.sync);
            dest.writeLong(this.time);
            dest.writeLong(this.total_endtime);
            dest.writeLong(this.version);
            // The two nested objects come last and carry their class names, so readParcelable can
            // rebuild whatever concrete type was written.
            dest.writeParcelable(this.active_buff_info, flags);
            dest.writeParcelable(this.buff_room_effect, flags);
        }

        protected BuffPrice(Parcel in) {
            this.buff_type = in.readString();
            this.buff_ratio = in.readFloat();
            this.buff_time = in.readInt();
            this.ver = in.readString();
            this.giftid = in.readLong();
            this.sync = in.readString();
            this.time = in.readLong();
            this.total_endtime = in.readLong();
            this.version = in.readLong();
            this.active_buff_info = in.readParcelable(HostSyncPullBean.ActiveBuffInfo.class.getClassLoader());
            this.buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BuffPrice> CREATOR = new Creator<BuffPrice>() {
            @Override
            public BuffPrice createFromParcel(Parcel source) {
                return new BuffPrice(source);
            }

            @Override
            public BuffPrice[] newArray(int size) {
                return new BuffPrice[size];
            }
        };
    }

    /**
     * Holds a nickname and a sender id in package-private fields, so only code in this package can
     * read them directly.
     */
    public static class ActiveBuffInfo implements Parcelable {
        String nickname;
        long sender;


        public ActiveBuffInfo() {
        }


        /**
         * Writes nickname, then sender. The constructor reads a string, then a long, in that same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.nickname);
            dest.writeLong(this.sender);
        }

        protected ActiveBuffInfo(Parcel in) {
            this.nickname = in.readString();
            this.sender = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActiveBuffInfo> CREATOR = new Creator<ActiveBuffInfo>() {
            @Override
            public ActiveBuffInfo createFromParcel(Parcel source) {
                return new ActiveBuffInfo(source);
            }

            @Override
            public ActiveBuffInfo[] newArray(int size) {
                return new ActiveBuffInfo[size];
            }
        };
    }
}
