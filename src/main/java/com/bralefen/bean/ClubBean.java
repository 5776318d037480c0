/*
 * Holds a user's club and VIP membership data for one anchor and moves it across Android Parcels;
 * getLabelName chooses which name to show from the vip_user flag.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubBean implements Parcelable {
	public String club_id;
	public String club_name;
	///member_level 是用户主播的成就等级0,1,2,3,4,5
	public int member_level;
	public String anchor_uid;
	///vip_user 是否是vip会员观众
	public boolean vip_user;
	//vip会员昵称
	public String vip_name;
	//会员等级 0为vip1,以此类推
	public int vip_position;
    /**
     * 成员信息
     */
	public boolean isMember;
    /**
     * 签到状态
     */
    public boolean isSign;
	/**
	 * Returns vip_name whenever vip_user is true, even if vip_name is null or empty; otherwise
	 * club_name. Example: vip_user true, vip_name "A", club_name "B" gives "A"; with vip_user
	 * false the same bean gives "B".
	 */
	public String getLabelName()
	{
		if(vip_user)
		{
			return vip_name;
		}
		else
		{
			return club_name;
		}
	}

	public ClubBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.club_id);
		dest.writeString(this.club_name);
		dest.writeInt(this.member_level);
		dest.writeString(this.anchor_uid);
		dest.writeByte(this.vip_user ? (byte) 1 : (byte) 0);
		dest.writeString(this.vip_name);
		dest.writeInt(this.vip_position);
		dest.writeByte(this.isMember ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isSign ? (byte) 1 : (byte) 0);
	}

	protected ClubBean(Parcel in) {
		this.club_id = in.readString();
		this.club_name = in.readString();
		this.member_level = in.readInt();
		this.anchor_uid = in.readString();
		this.vip_user = in.readByte() != 0;
		this.vip_name = in.readString();
		this.vip_position = in.readInt();
		this.isMember = in.readByte() != 0;
		this.isSign = in.readByte() != 0;
	}

	public static final Creator<ClubBean> CREATOR = new Creator<ClubBean>() {
		@Override
		public ClubBean createFromParcel(Parcel source) {
			return new ClubBean(source);
		}

		@Override
		public ClubBean[] newArray(int size) {
			return new ClubBean[size];
		}
	};
}
