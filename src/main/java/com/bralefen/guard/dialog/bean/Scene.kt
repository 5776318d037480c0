/*
 * Holds a scene's background image string and identifier in a class implementing Android's
 * Parcelable interface.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class Scene : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
    }

    var bgImg: String? = null
    var sceneId: String? = null


}
