/*
 * A notice model with a type, title, message, button text, url and an edition range;
 * MyVirtualViewModel publishes a notice only when its title and message are both non-empty.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class VirtualNoticeBean : BaseBean {
    var type: Int = 0
    var title: String? = null
    var message: String? = null
    var buttonMessage: String? = null
    var url: String? = null

    var editionStart: String? = null
    var editionEnd: String? = null

    constructor()

    /**
     * Reads nothing from the parcel, so a recreated notice keeps the default values declared
     * above.
     */
    constructor(parcel: Parcel) : this() {

    }

    /**
     * Only the base bean's data is written; none of the fields declared in this class go into the
     * parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VirtualNoticeBean> {
        override fun createFromParcel(parcel: Parcel): VirtualNoticeBean {
            return VirtualNoticeBean(parcel)
        }

        override fun newArray(size: Int): Array<VirtualNoticeBean?> {
            return arrayOfNulls(size)
        }
    }
}
