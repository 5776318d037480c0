/*
 * Holds one page of the gift ranking: the rank rows, a paging offset and more flag, a total
 * amount, the viewer's own entry, and a max value that defaults to 200. RankGiftDataBeanParser
 * lets the feed layer build it through fromJSON, and storeData attaches the raw ServerData
 * afterwards. Parceling covers every field except mServerData, so that reference does not survive
 * a Parcel round trip.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物排行榜
 */
public class RankGiftDataBean extends BaseBean implements IStoreData{

	/**
	 * Set only by storeData, and left out of both toString and the Parcel.
	 */
	public ServerData mServerData;

	public ArrayList<RankGiftItemBean> rank;

	public int offset;
	public int total_discount_amount;
	public boolean more;

	public MyRankBean my;

	/**
	 * A bean from the no-arg constructor and one parsed without a max key both end up with 200.
	 */
	public int max = 200;

	@Override
	public void storeData(ServerData data) {
		mServerData = data;
	}

	@Override
	public String toString() {
		return "RankDataBean{" +
				"rank=" + rank +
				", offset=" + offset +
				", total_discount_amount=" + total_discount_amount +
				", more=" + more +
				", my=" + my +
				", max=" + max +
				'}';
	}

	public static class RankGiftDataBeanParser implements IParser<RankGiftDataBean> {
		@Override
		public RankGiftDataBean parse(JSONObject jsonObject) {
			return RankGiftDataBean.fromJSON(jsonObject);
		}
	}

	public static final int DEFAULT_MAX = 200;

	public static RankGiftDataBean fromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		RankGiftDataBean result = new RankGiftDataBean();
		result.offset = jsonObject.optInt("offset");
		result.more = jsonObject.optBoolean("more");
		result.total_discount_amount = jsonObject.optInt("total_discount_amount");
		JSONObject my = jsonObject.optJSONObject("my");
		result.my = MyRankBean.fromJSON(my);
		// A missing or non-numeric max falls back to DEFAULT_MAX; for example, {} gives 200, while
		// {"max":50} gives 50.
		result.max = jsonObject.optInt("max" , DEFAULT_MAX);
		JSONArray array = jsonObject.optJSONArray("rank");
		// rank stays null, not an empty list, when the key is absent or the array is empty, so
		// readers must check for null.
		if (array != null && array.length() > 0) {
			int count = array.length();
			ArrayList<RankGiftItemBean> list = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				// Non-object elements come back null from optJSONObject and are dropped by the
				// item check; for example, [{...}, 5, {...}] yields a list of two.
				JSONObject jo = array.optJSONObject(i);
				RankGiftItemBean item = RankGiftItemBean.fromJSON(jo);
				if (item != null) {
					list.add(item);
				}
			}
			result.rank = list;
		}
		return result;
	}

	public RankGiftDataBean() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null rank is written as a marker that createTypedArrayList turns back into null. The
		// order of these writes must mirror the reads in the Parcel constructor.
		dest.writeTypedList(this.rank);
		dest.writeInt(this.offset);
		dest.writeInt(this.total_discount_amount);
		dest.writeByte(this.more ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.my, 0);
		dest.writeInt(this.max);
	}

	protected RankGiftDataBean(Parcel in) {
		super(in);
		this.rank = in.createTypedArrayList(RankGiftItemBean.CREATOR);
		this.offset = in.readInt();
		this.total_discount_amount = in.readInt();
		this.more = in.readByte() != 0;
		this.my = in.readParcelable(MyRankBean.class.getClassLoader());
		this.max = in.readInt();
	}

	public static final Parcelable.Creator<RankGiftDataBean> CREATOR = new Parcelable.Creator<RankGiftDataBean>() {
		@Override
		public RankGiftDataBean createFromParcel(Parcel source) {
			return new RankGiftDataBean(source);
		}

		@Override
		public RankGiftDataBean[] newArray(int size) {
			return new RankGiftDataBean[size];
		}
	};
}
