/*
 * Parcelable holder for the club name handed to PrivilegeTab.
 */
package com.bralefen.bossclub.main

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ClubInfo(
    val clubName: String,
) : Parcelable
