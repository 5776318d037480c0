/*
 * Describes who occupies a layout slot: the guest user, serial number, link id, relay details,
 * stream fps settings, and a count with a flag for hiding it. Getters that reach into guest_user
 * or relay return a fallback when that object is null, so a slot can be queried before it is
 * filled. The object is written to and rebuilt from a Parcel, with nested AuchorBean, Relay and
 * FpsInfo values carried as Parcelables.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

public class ContentBean implements Parcelable {
    private AuchorBean guest_user;
    private String guest_sn;
    private String link_id;
    private Relay relay;
    private FpsInfo fps_info;
    private long count;
    private boolean is_hidden_count;

    public AuchorBean getAuthor() {
        return guest_user;
    }

    /**
     * Falls back to an empty string when there is no relay, while getUserId falls back to null, so
     * each needs its own check.
     */
    public String getChannel() {
        return relay != null ? relay.channel : "";
    }

    public long getCount() {
        return count;
    }

    public FpsInfo getFps_info() {
        return fps_info;
    }

    public String getLinkId() {
        return link_id;
    }

    public Relay getRelay() {
        return relay;
    }

    public String getSn() {
        return guest_sn;
    }

    public String getUserId() {
        return guest_user != null ? guest_user.getUid() : null;
    }

    public String getUsign() {
        return relay != null ? relay.getUsign() : "";
    }

    /**
     * A slot counts as linked only with both a non-empty link_id and a guest user; either one
     * alone gives false.
     */
    public boolean hasLinkUser() {
        return !TextUtils.isEmpty(link_id) && this.guest_user != null;
    }

    public boolean isIs_hidden_count() {
        return is_hidden_count;
    }

    public void setAuthor(AuchorBean author) {
        this.guest_user = author;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setIs_hidden_count(boolean is_hidden_count) {
        this.is_hidden_count = is_hidden_count;
    }

    public void setLinkId(String link_id) {
        this.link_id = link_id;
    }

    public void setRelay(Relay relay) {
        this.relay = relay;
    }

    public void setSn(String sn) {
        this.guest_sn = sn;
    }

    public ContentBean() {
    }

    @Override
    public String toString() {
        return "ContentBean{" +
                "guest_user=" + guest_user +
                ", guest_sn='" + guest_sn + '\'' +
                ", link_id='" + link_id + '\'' +
                ", relay=" + relay +
                ", fps_info=" + fps_info +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in this exact sequence, count and hidden flag first, and the Parcel
        // constructor reads them back in the same sequence; reordering either side shifts every
        // later value.
        dest.writeLong(this.count);
        // The boolean goes out as one byte, 1 or 0, and is read back as true for any non-zero
        // byte.
        dest.writeByte(this.is_hidden_count ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.guest_user, flags);
        dest.writeString(this.guest_sn);
        dest.writeString(this.link_id);
        dest.writeParcelable(this.relay, flags);
        dest.writeParcelable(this.fps_info, flags);
    }

    protected ContentBean(Parcel in) {
        this.count = in.readLong();
        this.is_hidden_count = in.readByte() != 0;
        // Each nested Parcelable is read with its own class's loader so Parcel can find its
        // CREATOR.
        this.guest_user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.guest_sn = in.readString();
        this.link_id = in.readString();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.fps_info = in.readParcelable(FpsInfo.class.getClassLoader());
    }

    public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
        @Override
        public ContentBean createFromParcel(Parcel source) {
            return new ContentBean(source);
        }

        @Override
        public ContentBean[] newArray(int size) {
            return new ContentBean[size];
        }
    };
}
