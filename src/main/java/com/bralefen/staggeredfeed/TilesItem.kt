/*
 * Holds a tile list and a layout string as a feed item and moves them through a Parcel.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.topic.model.category.TileBean

data class TilesItem(val tileList: List<TileBean>, val layout: String = "") :
    StaggeredFeedItem(null),Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, and a null list or string in
     * the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
	    parcel.createTypedArrayList(TileBean.CREATOR)!!,
	    parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
	    parcel.writeTypedList(tileList)
	    parcel.writeString(layout)
    }

    override fun describeContents(): Int {
	    return 0
    }

    companion object {
	    @JvmField
	    val CREATOR: Parcelable.Creator<TilesItem> = object : Parcelable.Creator<TilesItem> {
		    override fun createFromParcel(parcel: Parcel): TilesItem {
			    return TilesItem(parcel)
		    }

		    override fun newArray(size: Int): Array<TilesItem?> {
			    return arrayOfNulls(size)
		    }
	    }
    }
}
