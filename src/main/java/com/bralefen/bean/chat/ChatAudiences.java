/*
 * Carries a room's audience list with a watcher count, a waiting time and a list cap, and exposes
 * them through the IJoinQuit getters. Instances are built with createAudiences rather than from
 * JSON, since parse always returns false. When parcelled, the audience list and two single authors
 * are written after the text message fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;

import java.util.List;

import org.json.JSONObject;

public class ChatAudiences extends BaseChatText implements IJoinQuit{

	public int watches;
	public long version;
	public String guardID;
	public AuchorBean guard2;
	public KnightGroupBusBean knightGroupBusBean;
	public AuchorBean seven_day_first;
	public AuchorBean guard;
	public List<AuchorBean> audiences;

	public long maixuWaittime;// 麦序等待总时长
	private int list_cap;

	public ChatAudiences() {
	}

	/**
	 * Builds a message with type 1401 and the given room, audiences, wait time, watches and list
	 * cap. memberCount stays 0 unless set later, and getWatches depends on it.
	 */
	public static ChatAudiences createAudiences(String roomId, List<AuchorBean> audiences,long maixuWaittime,int watches,int listCap){
	    ChatAudiences authorBean=new ChatAudiences();
	    authorBean.type=1401;
	    authorBean.roomId=roomId;
	    authorBean.audiences=audiences;
	    authorBean.maixuWaittime=maixuWaittime;
	    authorBean.watches=watches;
	    authorBean.list_cap=listCap;
	    return authorBean;
    }

	public int getListCap() {
		return list_cap;
	}

	@Override
	public AuchorBean getAuchorBean() {
		return mAuthorBean;
	}

	@Override
	public int getMemberCount() {
		return memberCount;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getWatches() {
		// Reports the larger count; for example, watches 120 and memberCount 150 give 150.
		return Math.max(watches, memberCount);
	}

	@Override
	public String getRelateid() {
		return mRelateId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// After the parent data, writes only watches, audiences, seven_day_first, guard,
		// maixuWaittime and list_cap. The Parcel constructor reads them back in this order.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.watches);
		dest.writeTypedList(this.audiences);
		dest.writeParcelable(this.seven_day_first, flags);
		dest.writeParcelable(this.guard, flags);
		dest.writeLong(this.maixuWaittime);
		dest.writeInt(list_cap);
	}

	protected ChatAudiences(Parcel in) {
		super(in);
		this.watches = in.readInt();
		this.audiences = in.createTypedArrayList(AuchorBean.CREATOR);
		this.seven_day_first = in.readParcelable(AuchorBean.class.getClassLoader());
		this.guard = in.readParcelable(AuchorBean.class.getClassLoader());
		this.maixuWaittime = in.readLong();
		this.list_cap = in.readInt();
	}

	public static final Parcelable.Creator<ChatAudiences> CREATOR = new Parcelable.Creator<ChatAudiences>() {
		@Override
		public ChatAudiences createFromParcel(Parcel source) {
			return new ChatAudiences(source);
		}

		@Override
		public ChatAudiences[] newArray(int size) {
			return new ChatAudiences[size];
		}
	};

	@Override
	protected boolean parse(JSONObject jsonObject) {
		return false;
	}
}
