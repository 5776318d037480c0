/*
 * Sends requests to endpoints that answer in JSON and hands each caller an Either. get puts the
 * params in the query, while request and requestJson serialize them into a JSON POST body through
 * body and jsonPost and apply the caller's config before HttpClient queues the request. All three
 * share one listener shape: a good answer goes through parse and is delivered as Right, and a
 * failure goes through the given failure mapping as Left. requestJson can also answer from the
 * shared cache.
 */
package com.bralefen.network

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.ToastUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Sends the JSON-answer requests of the Kotlin services and turns the answer into an Either: the
 * parsed whole answer on errno 0, else the Failure the service's failure mapping makes.
 */
object HttpGetHelper {

    /**
     * Raw answers of requestJson calls made with useCache. There is one entry per key, replaced by
     * each later good answer and never removed here. Every read and write locks on the map itself.
     */
    private val cache = HashMap<String, JSONObject>()

    /** Failure of a request: the server's message when it gave one, else a connection failure. */
    fun defaultFailureFun(requestError: HttpError?, bizCode: Int, msg: String?, resJsonObj: JSONObject?): Failure =
        if (msg.isNullOrEmpty()) Failure.NetworkConnection() else Failure.MsgFailure(msg)

    fun failureFun(requestError: HttpError?, bizCode: Int, msg: String?, resJsonObj: JSONObject?): Failure =
        defaultFailureFun(requestError, bizCode, msg, resJsonObj)

    fun toFailure(requestError: HttpError?, bizCode: Int, msg: String?, resJsonObj: JSONObject?): Failure =
        defaultFailureFun(requestError, bizCode, msg, resJsonObj)

    /** GET with the params in the query. */
    fun <T> get(url: String, params: ParamsAny, parse: (JSONObject) -> T, onResult: (Either<Failure, T>) -> Unit) {
        val request = JsonRequest(0, url, listener(null, parse, onResult, ::defaultFailureFun, false))
        params.params.forEach { (k, v) -> request.addGetParameter(k, v) }
        HttpClient.addRequest(request)
    }

    /** POST of the params as a JSON body; showError toasts the failure's message. */
    fun <T> request(url: String, params: ParamsAny, parse: (JSONObject) -> T, onResult: (Either<Failure, T>) -> Unit,
                    failureFun: (HttpError?, Int, String, JSONObject?) -> Failure, showError: Boolean,
                    config: (JsonRequest) -> Unit, mediaType: MediaType?) {
        // The caller's failureFun takes a non-null message, so a missing server message reaches it
        // as an empty string; the toast check still sees the original null.
        val l = listener(null, parse, onResult, { e, code, msg, json -> failureFun(e, code, msg ?: "", json) }, showError)
        HttpClient.addRequest(jsonPost(url, params, l, mediaType).also(config))
    }

    /**
     * POST of the params as a JSON body. With useCache the last good answer to the same URL and
     * body stands in when the network fails.
     */
    fun <T> requestJson(url: String, params: ParamsAny, parse: (JSONObject) -> T, onResult: (Either<Failure, T>) -> Unit,
                        failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure, useCache: Boolean,
                        config: (JsonRequest) -> Unit, mediaType: MediaType?) {
        val key = if (useCache) url + "\n" + body(params) else null
        HttpClient.addRequest(jsonPost(url, params, listener(key, parse, onResult, failureFun, false), mediaType).also(config))
    }

    private fun body(params: ParamsAny): String {
        val json = JSONObject()
        params.params.forEach { (k, v) -> json.put(k, JSONObject.wrap(v)) }
        // reqInfo is put after the params, so it replaces any param that is also named reqInfo.
        if (params is PaymentParam && params.reqInfo.isNotEmpty()) {
            json.put("reqInfo", JSONObject(params.reqInfo))
        }
        return json.toString()
    }

    private fun jsonPost(url: String, params: ParamsAny, l: JsonRequestListener, mediaType: MediaType?): JsonRequest {
        // The body text is fixed when the request is built; each getRequestBody call wraps the
        // same string, so a resend carries the same bytes.
        val content = body(params)
        val type = mediaType ?: MediaType.parse("application/json;charset=utf-8")
        return object : JsonRequest(1, url, l) {
            override fun getRequestBody(): RequestBody = RequestBody.create(type, content)
        }
    }

    private fun <T> listener(cacheKey: String?, parse: (JSONObject) -> T, onResult: (Either<Failure, T>) -> Unit,
                             failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure,
                             showError: Boolean): JsonRequestListener = object : JsonRequestListener {
        // The answer is cached before parsing, so even an answer that parse rejects becomes the
        // later fallback.
        override fun onResponse(jsonObj: JSONObject) {
            if (cacheKey != null) {
                synchronized(cache) { cache[cacheKey] = jsonObj }
            }
            deliver(jsonObj)
        }

        override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
            // Only a failure with errno -1 falls back on the cache; any other errno, or a missing
            // entry, goes on to the toast and failure path.
            val cached = if (cacheKey != null && errno == -1) synchronized(cache) { cache[cacheKey] } else null
            if (cached != null) {
                deliver(cached)
                return
            }
            if (showError && !errmsg.isNullOrEmpty()) {
                ToastUtils.showToast(AppEnvLite.getContext(), errmsg)
            }
            onResult(Either.Left(failureFun(error, errno, errmsg, data)))
        }

        private fun deliver(json: JSONObject) {
            // Any Exception from parse becomes Left JsonParseError with the exception's text.
            // onResult is called outside the try, so its own exceptions are not turned into
            // failures here.
            val parsed = try {
                parse(json)
            } catch (e: Exception) {
                onResult(Either.Left(Failure.JsonParseError(e.toString())))
                return
            }
            onResult(Either.Right(parsed))
        }
    }
}
