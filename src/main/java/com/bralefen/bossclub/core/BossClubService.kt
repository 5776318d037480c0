/*
 * Wraps one endpoint as a GetServiceE. execute first checks connectivity, then sends params to the
 * path on HttpConstant.HOST by GET or POST, and hands the parsed result or a Failure to onResult.
 * The constructor supplies parsing, failure mapping, error display and the method, so instances
 * differ only by these values.
 */
package com.bralefen.bossclub.core

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpGetHelper
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.R
import com.bralefen.utils.StringUtilsLite
import okhttp3.MediaType
import org.json.JSONObject

open class BossClubService<T, P : ParamsAny>(
        private val path: String,
        val parse: (JSONObject) -> T,
        private val failureFun: (requestError: HttpError?, bizCode: Int, msg: String, resJsonObj: JSONObject?) -> Failure = HttpGetHelper::defaultFailureFun,
        private val showError: Boolean = true,
        private val isPost: Boolean = true) : GetServiceE<P, T> {

    override fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) {
        // With no network the request is never sent: the caller gets a Left MsgFailure with the
        // string resource, and execute returns at once.
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            val result = Either.Left(Failure.MsgFailure(StringUtilsLite.getString(R.string.h)))
            onResult(result)
            return
        }
        // parse maps the answer's data object (the helper hands over the whole answer).
        if (!isPost) {
            // A missing data field becomes an empty JSONObject, so parse always gets a non-null
            // object. This branch passes neither failureFun nor showError nor the header, so those
            // constructor values affect only POST.
            HttpGetHelper.get("https://${HttpConstant.HOST}$path", params, { jsonObject -> parse(jsonObject.optJSONObject("data") ?: JSONObject()) }, onResult)
            return
        }
        HttpGetHelper.request(
                "https://${HttpConstant.HOST}$path", params, { jsonObject -> parse(jsonObject.optJSONObject("data") ?: JSONObject()) }, onResult,
                failureFun, showError, {
            // The header is added through the helper's request-builder callback, and the
            // application/json media type is passed after it.
            it.addHeader("Accept", "application/octet-stream")
        }, MediaType.parse("application/json")
        )
    }

}
