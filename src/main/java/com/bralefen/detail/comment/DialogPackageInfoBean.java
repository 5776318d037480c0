/*
 * Parcelable data for one packet: the sender, the amounts, the receivers and the verification
 * details. writeToParcel and the Parcel constructor each start with BaseBean's part and then
 * handle the fields in one fixed order, so adding a field means changing both at the same
 * position.
 */
package com.bralefen.detail.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.VerifiedBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class DialogPackageInfoBean extends BaseBean {
    public String sender;//赠送人ID
    public int reshare;
    public String comment;
    public String ts_id;
    public int shares;
    public int status;
    public long time;//发送时间
    public int amount;//赠送总额
    public int remaount;//剩余金额
    public int mamountself;//领取金额
    public List<DialogPackageUser> receivers;//红包领取者

    public String senderuid;
    public String nickname;
    public String icon;
    public String luckyBoy;//手气最佳id

    public VerifiedBean verifiedinfo;
    public int certificationStatus;
    public String certificationStatusMessage;

    public DialogPackageInfoBean() {
    }

    /**
     * Prefers verifiedinfo.realname with its line breaks removed, so "Ann\nLee" becomes "AnnLee".
     * It falls back to nickname when the info is null or the real name is empty.
     */
    public String getVerifiedName() {
        if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
            return verifiedinfo.realname.replace("\n", "");
        } else {
            return nickname;
        }

    }


    public static final Parcelable.Creator<DialogPackageInfoBean> CREATOR = new Parcelable.Creator<DialogPackageInfoBean>() {
        @Override
        public DialogPackageInfoBean createFromParcel(Parcel source) {
            return new DialogPackageInfoBean(source);
        }

        @Override
        public DialogPackageInfoBean[] newArray(int size) {
            return new DialogPackageInfoBean[size];
        }
    };

    /**
     * The receivers list is written as a typed list and read back with DialogPackageUser.CREATOR.
     * verifiedinfo is written as a nullable Parcelable and read back with VerifiedBean's class
     * loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.sender);
        dest.writeInt(this.reshare);
        dest.writeString(this.comment);
        dest.writeString(this.ts_id);
        dest.writeInt(this.shares);
        dest.writeInt(this.status);
        dest.writeLong(this.time);
        dest.writeInt(this.amount);
        dest.writeInt(this.remaount);
        dest.writeInt(this.mamountself);
        dest.writeTypedList(this.receivers);
        dest.writeString(this.senderuid);
        dest.writeString(this.nickname);
        dest.writeString(this.icon);
        dest.writeString(this.luckyBoy);
        dest.writeParcelable(this.verifiedinfo, flags);
        dest.writeInt(this.certificationStatus);
        dest.writeString(this.certificationStatusMessage);
    }

    protected DialogPackageInfoBean(Parcel in) {
        super(in);
        this.sender = in.readString();
        this.reshare = in.readInt();
        this.comment = in.readString();
        this.ts_id = in.readString();
        this.shares = in.readInt();
        this.status = in.readInt();
        this.time = in.readLong();
        this.amount = in.readInt();
        this.remaount = in.readInt();
        this.mamountself = in.readInt();
        this.receivers = in.createTypedArrayList(DialogPackageUser.CREATOR);
        this.senderuid = in.readString();
        this.nickname = in.readString();
        this.icon = in.readString();
        this.luckyBoy = in.readString();
        this.verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
        this.certificationStatus = in.readInt();
        this.certificationStatusMessage = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }
}
