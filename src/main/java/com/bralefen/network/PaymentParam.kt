package com.bralefen.network

import com.bralefen.kotlin.ParamsAny

/**
 * Parameters of a payment-server request: the plain fields (params()) and, when any are set, the
 * "reqInfo" object of extra request info sent beside them.
 */
open class PaymentParam : ParamsAny() {

    val reqInfo: HashMap<String, Any> = HashMap()

    fun params(): HashMap<String, Any> = getParams()
}
