package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

/**
 * One guest linked to (or applying to link with) a live room, as the server sends it in the
 * "slave" list of a link: the guest, the room's author, and the ids of the link, the apply and
 * the invite.
 */
public class SlaveLink implements Parcelable, Comparable<SlaveLink> {
    public AuchorBean guest;
    public AuchorBean author;
    public String liveid;
    public String linkid;
    public String sn;
    public String inviteid;
    public String applyid;
    public String position;
    /** "Y" while the guest is linked. */
    public String linking;
    /** The relay (channel and signature) that carries the guest's stream. */
    public Relay relay;

    /** PK invite terms carried with the link (LianmaiPkUtil.fromSlaveLink). */
    public int time_limit;
    public String topic;
    public String punish;
    public String award_percent;
    public int pk_type;
    public int pk_method;
    /** The linked room's viewer count, as the live lists count it. */
    public int watching;

    public SlaveLink() {
    }

    public SlaveLink(AuchorBean guest) {
        this.guest = guest;
    }

    /** Links sort by their seat (position, a number); one without a readable seat goes last. */
    @Override
    public int compareTo(SlaveLink other) {
        return Integer.compare(seatOf(this), seatOf(other));
    }

    private static int seatOf(SlaveLink link) {
        try {
            return link == null || link.position == null ? Integer.MAX_VALUE : Integer.parseInt(link.position.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public AuchorBean getGuest() {
        return guest;
    }

    public void setGuest(AuchorBean guest) {
        this.guest = guest;
    }

    public AuchorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
    }

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getInviteid() {
        return inviteid;
    }

    public void setInviteid(String inviteid) {
        this.inviteid = inviteid;
    }

    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

    public String getLinking() {
        return linking;
    }

    public int getTime_limit() {
        return time_limit;
    }

    public String getTopic() {
        return topic;
    }

    public String getPunish() {
        return punish;
    }

    public String getAward_percent() {
        return award_percent;
    }

    public int getPk_type() {
        return pk_type;
    }

    public int getPkMethod() {
        return pk_method;
    }

    /** The invite carries the limit as text; anything that is not a number counts as no limit (0). */
    public void setTime_limit(String timeLimit) {
        try {
            this.time_limit = Integer.parseInt(timeLimit);
        } catch (NumberFormatException e) {
            this.time_limit = 0;
        }
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPunish(String punish) {
        this.punish = punish;
    }

    public void setAward_percent(String awardPercent) {
        this.award_percent = awardPercent;
    }

    public void setPk_type(int pkType) {
        this.pk_type = pkType;
    }

    public void setPkMethod(int pkMethod) {
        this.pk_method = pkMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(guest, flags);
        dest.writeParcelable(author, flags);
        dest.writeString(liveid);
        dest.writeString(linkid);
        dest.writeString(sn);
        dest.writeString(inviteid);
        dest.writeString(applyid);
        dest.writeString(position);
        dest.writeString(linking);
        dest.writeParcelable(relay, flags);
        dest.writeInt(time_limit);
        dest.writeString(topic);
        dest.writeString(punish);
        dest.writeString(award_percent);
        dest.writeInt(pk_type);
        dest.writeInt(pk_method);
        dest.writeInt(watching);
    }

    protected SlaveLink(Parcel in) {
        guest = in.readParcelable(AuchorBean.class.getClassLoader());
        author = in.readParcelable(AuchorBean.class.getClassLoader());
        liveid = in.readString();
        linkid = in.readString();
        sn = in.readString();
        inviteid = in.readString();
        applyid = in.readString();
        position = in.readString();
        linking = in.readString();
        relay = in.readParcelable(Relay.class.getClassLoader());
        time_limit = in.readInt();
        topic = in.readString();
        punish = in.readString();
        award_percent = in.readString();
        pk_type = in.readInt();
        pk_method = in.readInt();
        watching = in.readInt();
    }

    public static final Creator<SlaveLink> CREATOR = new Creator<SlaveLink>() {
        @Override
        public SlaveLink createFromParcel(Parcel source) {
            return new SlaveLink(source);
        }

        @Override
        public SlaveLink[] newArray(int size) {
            return new SlaveLink[size];
        }
    };
}
