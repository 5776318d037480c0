/*
 * Runs one live-server call per execute: it builds a request with a listener, a parser wrapping
 * parse, and the target class, then queues it on HttpClient. Each Params entry becomes a query
 * parameter, or a post parameter when method is 1. The listener turns the parsed T into Right and
 * any failure into Left.
 */
package com.bralefen.network

import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.Params
import com.bralefen.network.Request.ModelAdapterRequestLite
import com.bralefen.network.Request.ModelRequestListener
import org.json.JSONObject

/**
 * A live-server service: sends its Params to the URL (GET query, or POST form with method 1) and
 * parses the answer's "data" object with parse into T.
 */
open class LiveServiceNet<T, P : Params>(
    private val url: String,
    private val parse: (JSONObject) -> T,
    private val dataClass: Class<*>,
    private val method: Int = 0
) : GetServiceE<P, T> {

    val instance: LiveServiceNet<T, P>
        get() = this

    override fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) = request(params, onResult)

    fun request(params: P, onResult: (Either<Failure, T>) -> Unit) {
        val listener = object : ModelRequestListener<T> {
            override fun onResponse(response: T) {
                onResult(Either.Right(response))
            }

            // The failure mapping gets no JSON, so the result is a MsgFailure when the server sent
            // a message and a NetworkConnection failure when it did not.
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: T?) {
                onResult(Either.Left(HttpGetHelper.defaultFailureFun(error, errno, msg, null)))
            }

            override fun onAsyncResponse(t: T) {
            }
        }
        // parse receives whatever JSONObject the request hands the IParser, and its result is the
        // T that onResponse delivers.
        val request = ModelAdapterRequestLite<T>(method, url, listener, IParser { parse(it) })
        request.setTargetClass(dataClass)
        params.params.forEach { (k, v) ->
            if (method == 1) request.addPostParameter(k, v) else request.addGetParameter(k, v)
        }
        HttpClient.addRequest(request)
    }
}
