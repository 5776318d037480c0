/*
 * Describes a GetServiceE service that sends an anchor as a PaymentParam and gets back a list of
 * parcelable privilege entries.
 */
package com.bralefen.fansgroup.privilege

import android.os.Parcelable
import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.PaymentParam
import kotlinx.android.parcel.Parcelize

interface PrivilegesService : GetServiceE<PrivilegesService.Param, List<PrivilegesService.PrivilegeEntity>> {

    data class Param(
            val anchor: String
    ) : PaymentParam() {
        init {
            // The anchor is put into the map returned by params() when the object is built.
            params().put("anchor", anchor)
        }
    }

    @Parcelize
    data class PrivilegeEntity(
            val detail: String,
            val id: Int,
            val level: Int,
            val name: String,
            val pic: String,
            val status: Int,
            val url: String
    ) : Parcelable
}
