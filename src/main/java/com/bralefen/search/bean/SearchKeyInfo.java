/*
 * Wraps a list of search keyword suggestions together with the fields inherited from BaseBean, and
 * carries both across Android components as a Parcelable.
 */
package com.bralefen.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class SearchKeyInfo extends BaseBean{

	public List<SearchKeyItemInfo> result;

	public SearchKeyInfo(){
		
	}
	/**
	 * Prints the inherited errno, errmsg, consume, md5 and data values, one per line; the result
	 * list is not included.
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("errno = ").append(errno).append("\n");
		sb.append("errmsg = ").append(errmsg).append("\n");
		sb.append("consume = ").append(consume).append("\n");
		sb.append("md5 = ").append(md5).append("\n");
		sb.append("data = ").append(data).append("\n");
		return sb.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes the base data first and result after it, which matches the read order in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(this.result);
	}

	protected SearchKeyInfo(Parcel in) {
		super(in);
		// Each item is rebuilt with SearchKeyItemInfo.CREATOR, so the list elements must be
		// SearchKeyItemInfo.
		this.result = in.createTypedArrayList(SearchKeyItemInfo.CREATOR);
	}

	public static final Parcelable.Creator<SearchKeyInfo> CREATOR = new Parcelable.Creator<SearchKeyInfo>() {

		@Override
		public SearchKeyInfo createFromParcel(Parcel source) {
			return new SearchKeyInfo(source);
		}

		@Override
		public SearchKeyInfo[] newArray(int size) {
			return new SearchKeyInfo[size];
		}
		
	};
	

}
