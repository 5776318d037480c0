/*
 * Declares the service that fetches the accompany gift panel for an anchor. A Param carries the
 * anchor id. The reply is an AccompanyGiftEntity: a text plus AwardDetails, each with optional
 * Details, display strings, status ints and a type string. Parcelize lets these objects travel in
 * Android Bundles.
 */
package com.bralefen.fansgroup.accompany.service

import android.os.Parcelable
import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.PaymentParam
import kotlinx.android.parcel.Parcelize

interface GetAccompanyGiftService :
    GetServiceE<GetAccompanyGiftService.Param, GetAccompanyGiftService.AccompanyGiftEntity> {
    data class Param(val anchor_id: String) : PaymentParam() {
        init {
            // The field is anchor_id, but it is sent under the "anchor_uid" key, the same key the
            // award service uses.
            getParams().put("anchor_uid", anchor_id)
        }
    }

    @Parcelize
    data class AccompanyGiftEntity(val text: String, val awardDetails: List<AwardDetail>) :
        Parcelable

    @Parcelize
    data class AwardDetail(
        val details: List<Detail>?,
        val footText: String?,
        val isGetAward: Int,
        val lightStatus: Int,
        val pic: String,
        val titleText: String?,
        val type: String,
        val clickToast: String?
    ) : Parcelable {
        /**
         * Values that AwardDetail.type is expected to hold.
         */
        companion object {
            const val TYPE_OPENED = "opened"
            const val TYPE_WAIT_OPEN = "waitopen"
            const val TYPE_CAN_OPEN = "canopen"
            const val TYPE_CLOSED = "closed"
        }

        /**
         * True only when isGetAward is exactly 1. This is a body property, so Parcelize doesn't
         * write it, and it is recomputed when the object is recreated.
         */
        val canGetAward = isGetAward == 1
    }

    @Parcelize
    data class Detail(val name: String, val num: Int, val pic: String) : Parcelable
}
