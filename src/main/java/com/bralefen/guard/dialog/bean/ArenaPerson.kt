/*
 * Describes one arena participant as display strings, a list of PKAttr and a VirtualPKInfo.Role.
 * toVirtualPKInfo takes only the role from the challenge and defend instances.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.comment.VirtualPKInfo

class ArenaPerson() : Parcelable {
    var levelStr: String? = null
    var roleKey: String? = null
    var screenShot: String? = null
    var power: String? = null
    var property: String? = null
    var skillName: String? = null
    var skillIcon: String? = null
    var attributeList: List<PKAttr>? = null
    var role: VirtualPKInfo.Role? = null
    var gender: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {

    }

}
