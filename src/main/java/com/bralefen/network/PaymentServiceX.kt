package com.bralefen.network

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.ParamsAny
import org.json.JSONObject

/**
 * A payment-server service taking any parameters: posts them as JSON to the app host's path and
 * parses the answer's data object; showToast toasts the server's message on failure.
 */
open class PaymentServiceX<T, P : ParamsAny>(
    private val path: String,
    private val parse: (JSONObject) -> T,
    private val showToast: Boolean = true
) {

    operator fun invoke(params: P, onResult: (Either<Failure, T>) -> Unit) = request(params, onResult)

    fun request(params: P, onResult: (Either<Failure, T>) -> Unit) {
        HttpGetHelper.request("https://" + HttpConstant.HOST + path, params, { parse(it.optJSONObject("data") ?: it) }, onResult,
            HttpGetHelper::defaultFailureFun, showToast, {}, null)
    }
}
