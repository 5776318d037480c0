/*
 * Holds ten string fields plus an int state, catchReceiver, and sends them through a Parcel after
 * the BaseBean part. catchReceiver starts as none (0); the constants none, cant, get and
 * alreadyGet (0 to 3) name the values compared against it. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.bralefen.redpacket.request.receiver;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class Receiver extends BaseBean {

    public  static final  int none = 0;
    public  static final  int cant = 1;
    public  static final  int get = 2;
    public  static final  int alreadyGet = 3;
    public String sender;
    public String feedid;
    public String dcsn;
    public String ts_id;
    public String amount;
    public String hostuid;
    public String luck_title;
    public String luck_icon;
    public String luck_color;
    public String comment;
    /**
     * The field initializer runs in both constructors, so a new instance holds none (0) until the
     * Parcel constructor overwrites it; the stored int is read back as-is without checking it
     * against the constants.
     */
    public int catchReceiver = none;

    public Receiver(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's part is written first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.sender);
        dest.writeString(this.feedid);
        dest.writeString(this.dcsn);
        dest.writeString(this.ts_id);
        dest.writeString(this.amount);
        dest.writeString(this.hostuid);
        dest.writeString(this.luck_title);
        dest.writeString(this.luck_icon);
        dest.writeString(this.luck_color);
        dest.writeString(this.comment);
        // Written last and read last, so new fields must go on both sides in the same position.
        dest.writeInt(this.catchReceiver);
    }

    protected Receiver(Parcel in) {
        super(in);
        this.sender = in.readString();
        this.feedid = in.readString();
        this.dcsn = in.readString();
        this.ts_id = in.readString();
        this.amount = in.readString();
        this.hostuid = in.readString();
        this.luck_title = in.readString();
        this.luck_icon = in.readString();
        this.luck_color = in.readString();
        this.comment = in.readString();
        this.catchReceiver = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Receiver> CREATOR = new Parcelable.Creator<Receiver>() {
        @Override
        public Receiver createFromParcel(Parcel source) {
            return new Receiver(source);
        }

        @Override
        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };

}
