/*
 * Pairs an icon image address with a name. It is Parcelable so saved view state can hold it.
 */
package com.bralefen.bossclub.privilege.join

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PrivilegeIcon(
    val icon: String,
    val name: String
) : Parcelable
