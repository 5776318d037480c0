/*
 * Holds five nullable fields (actionType, subTabType, userId, page, params) set directly by
 * callers, and implements Parcelable through its companion object CREATOR, whose createFromParcel
 * calls the Parcel constructor, which delegates to the no-argument constructor.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class H5RouteBean() : Parcelable {
    var actionType: String? = null
    var subTabType: String? = null
    var userId: String? = null
    var page: String? = null
    var params: JSONObject? = null

    companion object CREATOR : Parcelable.Creator<H5RouteBean> {
        override fun createFromParcel(parcel: Parcel): H5RouteBean {
            return H5RouteBean(parcel)
        }

        override fun newArray(size: Int): Array<H5RouteBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Delegates to the no-argument constructor, so every field starts as null.
     */
    constructor(parcel: Parcel) : this() {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun describeContents(): Int {
        return 0
    }

}
