/*
 * Declares a get-service that takes an anchor uid and yields a list of gift Details.
 */
package com.bralefen.fansgroup.accompany.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.PaymentParam

interface GetAccompanyAwardService :
    GetServiceE<GetAccompanyAwardService.Param, List<GetAccompanyGiftService.Detail>> {
    data class Param(val anchor_uid: String) : PaymentParam() {
        init {
            // The init block writes anchor_uid into the inherited parameter map as soon as a Param
            // is built.
            getParams().put("anchor_uid", anchor_uid)
        }
    }
}
