/*
 * Parcelable record of one on-screen notice, holding its type, display text, sender and receiver,
 * gift world presentation fields, red packet fields and a jump URL. writeToParcel and the Parcel
 * constructor write and read the same fields in the same order, which must stay matched. Neither
 * carries giftBean, so a Notice rebuilt from a Parcel has a null giftBean. Equality and hashing
 * rest only on jumpUrl, so two notices with different text but the same URL count as equal.
 */
package com.bralefen.gift.notice;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.GiftBean;

public class Notice implements Parcelable {

    /**
     * Rebuilds a Notice through the protected Parcel constructor.
     */
    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel source) {
            return new Notice(source);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    /**
     * Type NoticeProvider assigns to notices built from a LiveAnnouncement.
     */
    public static final int TYPE_LIVE_ANNOUNCE = -100;

    public int type;
    public int rank_type;

    public String text;
    public int position;
    public AuchorBean sender;
    public AuchorBean receiver;
    public int rank;
    public String worldMessage;
    public String giftname;
    public String icon;
    public String worldHeadIcon;
    public String worldBackground;
    public String worldTitle;
    public String worldDesc;
    public String worldIcon;
    /**
     * Display time in seconds; HotTipNoticeView uses it only when above 0.5, otherwise its own
     * 5000 ms default.
     */
    public float worldDuration;
    public String feedid;
    public String hostUid;

    public boolean isRedPackage;
    public String worldRedPackageContent;//文案内容
    /**
     * Already formatted amount text, not a number, as built by
     * NoticeProvider.buildRedPacketNotice.
     */
    public String worldRedPackageCount;
    public String worldRedPackageUserName;
    public String worldRedPackageUserIcon;

    public String chatBean;

    public String fontColor;

    public String jumpUrl;

    /**
     * Not written to the Parcel, unlike the other fields.
     */
    public GiftBean giftBean;

    /**
     * Equality and hash depend only on jumpUrl. A Notice whose jumpUrl is null is equal only to
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notice notice = (Notice) o;

        return jumpUrl != null && jumpUrl.equals(notice.jumpUrl);
    }

    public String getSenderId() {
        // Callers must handle null, which is returned when sender is unset.
        if (sender != null) {
            return sender.getUid();
        }
        return null;
    }

    @Override
    public int hashCode() {
        // A null jumpUrl hashes to 0, consistent with equals treating such notices as equal only
        // to themselves.
        return jumpUrl != null ? jumpUrl.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.rank_type);
        dest.writeString(this.text);
        dest.writeInt(this.position);
        dest.writeParcelable(this.sender, flags);
        dest.writeInt(this.rank);
        dest.writeString(this.worldMessage);
        // receiver is written after worldMessage rather than next to sender; the constructor reads
        // it at the same point.
        dest.writeParcelable(this.receiver, flags);
        dest.writeString(this.giftname);
        dest.writeString(this.icon);
        dest.writeString(this.worldHeadIcon);
        dest.writeString(this.worldBackground);
        dest.writeString(this.worldTitle);
        dest.writeString(this.worldDesc);
        dest.writeString(this.worldIcon);
        dest.writeFloat(this.worldDuration);
        dest.writeString(this.feedid);
        dest.writeString(this.hostUid);

        // The boolean goes as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.isRedPackage ? (byte) 1 : (byte) 0);
        dest.writeString(this.worldRedPackageUserName);
        dest.writeString(this.worldRedPackageCount);
        dest.writeString(this.worldRedPackageContent);
        dest.writeString(this.worldRedPackageUserIcon);

        dest.writeString(this.chatBean);
        dest.writeString(this.fontColor);
        dest.writeString(this.jumpUrl);
    }

    public Notice() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every later value into the wrong field.
     */
    protected Notice(Parcel in) {
        this.type = in.readInt();
        this.rank_type = in.readInt();
        this.text = in.readString();
        this.position = in.readInt();
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.rank = in.readInt();
        this.worldMessage = in.readString();
        this.receiver = in.readParcelable(AuchorBean.class.getClassLoader());
        this.giftname = in.readString();
        this.icon = in.readString();
        this.worldHeadIcon = in.readString();
        this.worldBackground = in.readString();
        this.worldTitle = in.readString();
        this.worldDesc = in.readString();
        this.worldIcon = in.readString();
        this.worldDuration = in.readFloat();
        this.feedid = in.readString();
        this.hostUid = in.readString();

        this.isRedPackage = in.readByte() != 0;
        this.worldRedPackageUserName = in.readString();
        this.worldRedPackageCount = in.readString();
        this.worldRedPackageContent = in.readString();
        this.worldRedPackageUserIcon = in.readString();

        this.chatBean = in.readString();
        this.fontColor = in.readString();
        this.jumpUrl = in.readString();
    }
}
