/*
 * Holds one proom record: the bound user, the current and next live entries, queue length and
 * timing, full and followed flags, and status counters. fromJSON copies each key using the
 * org.json opt accessors, so a missing key becomes "" for strings, 0 for numbers and false for
 * booleans instead of throwing. The record is Parcelable: writeToParcel and the Parcel constructor
 * use a single shared field order, and each boolean is packed into one byte.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ProomBean implements Parcelable {
    public String proomid;
    public String bind_uid;
    public String bind_avatar;
    public String proomname;
    public long duration;
    public String current_liveid;
    public String current_uid;
    public String current_cover;
    public long current_starttime;
    public String next_liveid;
    public String next_uid;
    public String next_cover;
    public int queue_length;
    public long endtime;  //结束时间
    public boolean is_full;
    public boolean followed;
    public int finish; //是否过期
    public long version;

    public int status;
    public String opentime;
    public  String closetime;
    public String tag;
    public long queue_limit_time;
    public int waitpeople;


    /**
     * Returns null for a null object rather than an empty bean, so callers must check the result.
     */
    public  static ProomBean fromJSON(JSONObject jsonObject){
       if(jsonObject == null){
           return null;
       }
       ProomBean newpair = new ProomBean();
       // optString returns "" for an absent key, so string fields built here are never null for a
       // missing key.
       newpair.proomid = jsonObject.optString("proomid");
       newpair.bind_uid = jsonObject.optString("bind_uid");
       newpair.bind_avatar = jsonObject.optString("bind_avatar");
       newpair.proomname = jsonObject.optString("proomname");
       // optLong and optInt return 0 for absent keys, so a missing duration or timestamp reads as
       // 0.
       newpair.duration = jsonObject.optLong("duration");
       newpair.current_liveid = jsonObject.optString("current_liveid");
       newpair.current_uid = jsonObject.optString("current_uid");
       newpair.current_cover = jsonObject.optString("current_cover");
       newpair.current_starttime = jsonObject.optLong("current_starttime");
       newpair.next_liveid = jsonObject.optString("next_liveid");
       newpair.next_uid = jsonObject.optString("next_uid");
       newpair.next_cover = jsonObject.optString("next_cover");
       newpair.queue_length = jsonObject.optInt("queue_length");
       newpair.endtime = jsonObject.optLong("endtime");
       // optBoolean returns false when the key is absent.
       newpair.is_full = jsonObject.optBoolean("is_full");
       newpair.followed = jsonObject.optBoolean("followed");
       newpair.finish = jsonObject.optInt("finish");
       newpair.version = jsonObject.optLong("version");
       newpair.status = jsonObject.optInt("status");
       newpair.opentime = jsonObject.optString("opentime");
       newpair.closetime = jsonObject.optString("closetime");
       newpair.tag = jsonObject.optString("tag");
       newpair.queue_limit_time = jsonObject.optLong("queue_limit_time");
       newpair.waitpeople = jsonObject.optInt("waitpeople");
       return  newpair;
    }

    public boolean isFinish(){
        // True only when finish is exactly 1. A missing key (0) or any other number, such as 2,
        // gives false.
        return finish==1;
    }

    @Override
    public String toString() {
        // The output leaves out opentime, closetime, tag and queue_limit_time, so logs of this
        // string do not show those values.
        return "ProomBean{" +
                "proomid='" + proomid + '\'' +
                ", bind_uid='" + bind_uid + '\'' +
                ", bind_avatar='" + bind_avatar + '\'' +
                ", proomname='" + proomname + '\'' +
                ", duration=" + duration +
                ", current_liveid='" + current_liveid + '\'' +
                ", current_uid='" + current_uid + '\'' +
                ", current_cover='" + current_cover + '\'' +
                ", current_starttime=" + current_starttime +
                ", next_liveid='" + next_liveid + '\'' +
                ", next_uid='" + next_uid + '\'' +
                ", next_cover='" + next_cover + '\'' +
                ", queue_length=" + queue_length +
                ", endtime=" + endtime +
                ", is_full=" + is_full +
                ", followed=" + followed +
                ", finish=" + finish +
                ", version=" + version +
                ", status=" + status +
                ", waitpeople=" + waitpeople +
                '}';
    }

    /**
     * Unlike fromJSON, this leaves the string fields null rather than "".
     */
    public ProomBean() {
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in ProomBean(Parcel) exactly. Inserting a field in
        // one place only would shift every later value.
        dest.writeString(this.proomid);
        dest.writeString(this.bind_uid);
        dest.writeString(this.bind_avatar);
        dest.writeString(this.proomname);
        dest.writeLong(this.duration);
        dest.writeString(this.current_liveid);
        dest.writeString(this.current_uid);
        dest.writeString(this.current_cover);
        dest.writeLong(this.current_starttime);
        dest.writeString(this.next_liveid);
        dest.writeString(this.next_uid);
        dest.writeString(this.next_cover);
        dest.writeInt(this.queue_length);
        dest.writeLong(this.endtime);
        // Each boolean is stored as one byte, 1 or 0. The constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.is_full ? (byte) 1 : (byte) 0);
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.finish);
        dest.writeLong(this.version);
        dest.writeInt(this.status);
        dest.writeString(this.opentime);
        dest.writeString(this.closetime);
        dest.writeString(this.tag);
        dest.writeLong(this.queue_limit_time);
        dest.writeInt(this.waitpeople);
    }

    /**
     * Reads the fields in the same sequence writeToParcel wrote them.
     */
    protected ProomBean(Parcel in) {
        this.proomid = in.readString();
        this.bind_uid = in.readString();
        this.bind_avatar = in.readString();
        this.proomname = in.readString();
        this.duration = in.readLong();
        this.current_liveid = in.readString();
        this.current_uid = in.readString();
        this.current_cover = in.readString();
        this.current_starttime = in.readLong();
        this.next_liveid = in.readString();
        this.next_uid = in.readString();
        this.next_cover = in.readString();
        this.queue_length = in.readInt();
        this.endtime = in.readLong();
        // Restores the flags from the bytes written by writeToParcel; for example, byte 1 gives
        // true.
        this.is_full = in.readByte() != 0;
        this.followed = in.readByte() != 0;
        this.finish = in.readInt();
        this.version = in.readLong();
        this.status = in.readInt();
        this.opentime = in.readString();
        this.closetime = in.readString();
        this.tag = in.readString();
        this.queue_limit_time = in.readLong();
        this.waitpeople = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild ProomBean objects from a Parcel.
     */
    public static final Creator<ProomBean> CREATOR = new Creator<ProomBean>() {
        @Override
        public ProomBean createFromParcel(Parcel source) {
            return new ProomBean(source);
        }

        @Override
        public ProomBean[] newArray(int size) {
            return new ProomBean[size];
        }
    };


}
