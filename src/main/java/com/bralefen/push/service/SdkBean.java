/*
 * Parcelable holder that pairs one Packet with an id and several timestamps. The receiving service
 * fills only _id, packet and createtime. The parcel format writes the id, the packet as a
 * Java-serialized object, and then six longs.
 */
package com.bralefen.push.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.comm.im.packet.Packet;

public class SdkBean implements Parcelable {
    public long _id;
    public Packet packet;
    public long createtime;
    public long starttime;
    public long prasetime;
    public long eventtime;
    public long handletime;
    public long showtime;

    public SdkBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the reading order in the Parcel constructor, or every later long
     * is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(_id);
        parcel.writeSerializable(packet);
        parcel.writeLong(createtime);
        parcel.writeLong(starttime);
        parcel.writeLong(prasetime);
        parcel.writeLong(eventtime);
        parcel.writeLong(handletime);
        parcel.writeLong(showtime);
    }

    public static final Creator<SdkBean> CREATOR = new Creator<SdkBean>() {
        @Override
        public SdkBean createFromParcel(Parcel in) {
            return new SdkBean(in);
        }

        @Override
        public SdkBean[] newArray(int size) {
            return new SdkBean[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; the packet is restored through
     * Java deserialization.
     */
    protected SdkBean(Parcel in) {
        _id = in.readLong();
        packet = (Packet)in.readSerializable();
        createtime = in.readLong();
        starttime = in.readLong();
        prasetime = in.readLong();
        eventtime = in.readLong();
        handletime = in.readLong();
        showtime = in.readLong();
    }
}
