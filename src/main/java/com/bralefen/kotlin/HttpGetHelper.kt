/*
 * Sends a GET request through HttpClient and reports the outcome to an ErrorOr callback, using a
 * listener that wraps transForm's result in Right and turns failures into Left.
 */
package com.bralefen.kotlin

import com.bralefen.bean.feed.IParser
import com.bralefen.network.HttpClient
import com.bralefen.network.Request.ModelAdapterRequest

object HttpGetHelper{

    fun <T, O, S> request(url: String, params: Params,
                          parser: IParser<O>,
                          onResult: (ErrorOr<T>) -> Unit,
                          transForm: (O) -> T,
                          classInfo: Class<S>) {
        val listener = ModelRequestListenerHelper.createModelRequestListener(onResult,transForm)
        ModelAdapterRequest<Any?>(url, listener).apply {
            setResponseClass(classInfo)
            setParser(parser)
            // Empty parameter values are skipped and never added to the query.
            params.params.filter { it.value.isNotEmpty() }.forEach { k,v -> this.addGetParameter(k, v) }
        }.run(HttpClient::execute)
    }

}
