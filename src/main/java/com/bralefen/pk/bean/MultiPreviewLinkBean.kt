package com.bralefen.pk.bean

import android.os.Parcel
import android.os.Parcelable

class MultiPreviewLinkBean : Parcelable {
    var modeList: List<String>? = null
    var mode: String? = null
    /**
     * The setter stores every assignment; position stays null until one is made.
     */
    var position: MultiPosition? = null
        set(value) { field = value }
    var disabled: List<String>? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
    }
}
