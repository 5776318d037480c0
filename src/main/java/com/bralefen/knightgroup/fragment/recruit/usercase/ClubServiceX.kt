/*
 * Runs a JSON request against a path on HttpConstant.HOST and hands the result to a callback as
 * Either: Left with a Failure or Right with the parsed value. Subclasses supply the path and parse
 * function, and may supply the failure mapping and cache flag; execute simply calls run.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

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
import com.bralefen.network.Request.JsonRequest
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtilsLite
import okhttp3.MediaType
import org.json.JSONObject

open class ClubServiceX<T, P : ParamsAny>(
    private val path: String,
    val parse: (JSONObject) -> T,
    private val failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure = HttpGetHelper::defaultFailureFun,
    private val useCache: Boolean = true
) : GetServiceE<P, T> {

    override fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) = run(params, onResult)

    fun run(params: P, onResult: (Either<Failure, T>) -> Unit) {
        // With no network the callback gets a MsgFailure at once and no request is sent.
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            onResult(Either.Left(Failure.MsgFailure(StringUtilsLite.getString(R.string.h))))
            return
        }
        // path is appended as is, so it must begin with a slash and may carry its own query
        // string.
        val url = "https://${HttpConstant.HOST}${path}"
        HttpGetHelper.requestJson(
            url,
            params,
            {
                LivingLog.logInfo("ClubService", "jsonObject:$it")
                // Parses the data object when the response has one, else the whole body.
                parse.invoke(it.optJSONObject("data") ?: it)
            },
            onResult,
            failureFun,
            useCache,
            { jsonRequest: JsonRequest ->
                jsonRequest.addHeader("Accept", "application/octet-stream")
            }, MediaType.parse("application/json")
        )
    }

}
