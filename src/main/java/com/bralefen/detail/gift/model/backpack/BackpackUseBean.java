/*
 * Holds the context of a request to use a backpack item: live and user ids, where the use came
 * from, a verify code, the platform and a pay-for user id. It also carries room and PK flags with
 * their ids, the multi-PK member list and extra strings. Everything is carried through a Parcel
 * field by field, with booleans as single bytes. toString prints only four of these fields.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;

import java.util.List;

public class BackpackUseBean implements Parcelable {

    public String liveid;
    public String userid;

    //是不是连麦开的pk
    public boolean isLinkPk;
    public String link_pk_id;

    public String payforUid;

    public String useFrom;

    //是不是连麦开的多人pk
    public boolean isMultiPK;
    //连麦房间号
    public String link_room_id;
    /**
     * Members of a multi-person PK, parcelled as a typed list through PKMember.CREATOR.
     */
    public List<MultipkGiftAuthorViewManager.PKMember> author_array;

    public String verifyCode;

    public int platform;

    public boolean isProom;

    public String proomId;

    public boolean isQuanMai;

    public String tjdot;

    public String rewardExtra;

    @Override
    public String toString() {
        return "BackpackUseBean{" +
                "liveid='" + liveid + '\'' +
                ", userid='" + userid + '\'' +
                ", useFrom='" + useFrom + '\'' +
                ", platform=" + platform +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads these in exactly this order. That order differs from the field
     * declarations, so a new field must be added at the matching position in both methods, not
     * where it is declared.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveid);
        dest.writeString(this.userid);
        dest.writeString(this.useFrom);
        dest.writeString(this.verifyCode);
        dest.writeInt(this.platform);
        dest.writeString(this.tjdot);
        dest.writeString(this.payforUid);
        // Each boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isQuanMai ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isProom ? (byte) 1 : (byte) 0);
        dest.writeString(this.proomId);
        dest.writeByte(this.isLinkPk ? (byte) 1 : (byte) 0);
        dest.writeString(this.link_pk_id);
        dest.writeByte(this.isMultiPK ? (byte) 1 : (byte) 0);
        dest.writeString(this.link_room_id);
        // writeTypedList accepts a null list, and createTypedArrayList then returns null for it on
        // the reading side.
        dest.writeTypedList(this.author_array);
        dest.writeString(this.rewardExtra);
    }

    public BackpackUseBean() {
    }

    protected BackpackUseBean(Parcel in) {
        this.liveid = in.readString();
        this.userid = in.readString();
        this.useFrom = in.readString();
        this.verifyCode = in.readString();
        this.platform = in.readInt();
        this.tjdot = in.readString();
        this.payforUid = in.readString();
        this.isQuanMai = in.readByte() != 0;
        this.isProom = in.readByte() != 0;
        this.proomId = in.readString();
        this.isLinkPk = in.readByte() != 0;
        this.link_pk_id = in.readString();
        this.isMultiPK = in.readByte() != 0;
        this.link_room_id = in.readString();
        this.author_array = in.createTypedArrayList(MultipkGiftAuthorViewManager.PKMember.CREATOR);
        this.rewardExtra = in.readString();
    }

    public static final Parcelable.Creator<BackpackUseBean> CREATOR = new Parcelable.Creator<BackpackUseBean>() {
        @Override
        public BackpackUseBean createFromParcel(Parcel source) {
            return new BackpackUseBean(source);
        }

        @Override
        public BackpackUseBean[] newArray(int size) {
            return new BackpackUseBean[size];
        }
    };
}
