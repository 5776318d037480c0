package com.bralefen.network

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import org.json.JSONObject

/**
 * A payment-server service: posts its PaymentParam as JSON to the app host's path and parses the
 * whole answer.
 */
open class PaymentService<T, P : PaymentParam>(
    private val path: String,
    private val parse: (JSONObject) -> T
) : GetServiceE<P, T> {

    override fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) {
        HttpGetHelper.request("https://" + HttpConstant.HOST + path, params, parse, onResult,
            HttpGetHelper::defaultFailureFun, true, {}, null)
    }
}
