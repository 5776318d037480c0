/*
 * Holds the five drawables the lucky bag progress UI needs. isDownloaded reports ready only when
 * every one of them is set. writeToParcel and the Parcel constructor carry no fields, so an
 * instance rebuilt through CREATOR starts with all five drawables null.
 */
package com.bralefen.giftnew.manager.top.luckybag;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class LuckyBagConfigDownloadList implements Parcelable {
	public Drawable progressBaseImageDrawable;
	public Drawable leftImageDrawable;
	public Drawable rightImageDrawable;
	public Drawable progressRightIconDrawable;
	public Drawable bubbleImageDrawable;
	
	public LuckyBagConfigDownloadList() {
		
	}
	
	/**
	 * True only when all five drawables are non-null; a single missing image makes the whole set
	 * count as not ready.
	 */
	public boolean isDownloaded() {
		return progressBaseImageDrawable!= null &&
				leftImageDrawable!= null &&
				rightImageDrawable != null &&
				progressRightIconDrawable!= null &&
				bubbleImageDrawable!= null;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	protected LuckyBagConfigDownloadList(Parcel in) {
	}

	public static final Creator<LuckyBagConfigDownloadList> CREATOR = new Creator<LuckyBagConfigDownloadList>() {
		@Override
		public LuckyBagConfigDownloadList createFromParcel(Parcel source) {
			return new LuckyBagConfigDownloadList(source);
		}

		@Override
		public LuckyBagConfigDownloadList[] newArray(int size) {
			return new LuckyBagConfigDownloadList[size];
		}
	};
}
