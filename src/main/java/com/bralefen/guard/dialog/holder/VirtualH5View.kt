package com.bralefen.guard.dialog.holder

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bralefen.guard.model.H5RouteBean
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener
import com.bralefen.webview.CommonWebView
import com.bralefen.webview.bridge.IJSBridgeMethod
import org.json.JSONObject

/**
 * A guard page of the virtual image (arena records, shop, rules ...) shown as a web page in the
 * guard screens. The page asks the app to go somewhere with the bridge call "route" {actionType,
 * subTabType, userId, page, params}, which goes to the route listener; what the app then has for
 * the page comes back to it through its function onH5Result(data).
 */
@SuppressLint("SetJavaScriptEnabled")
class VirtualH5View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val webView = CommonWebView(context)
    private var routeListener: H5RouteListener? = null

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.jsBridge.registerMethod("route", IJSBridgeMethod { _, _, params ->
            val bean = H5RouteBean().apply {
                actionType = params.optString("actionType")
                subTabType = params.optString("subTabType")
                userId = params.optString("userId")
                page = params.optString("page")
                this.params = params.optJSONObject("params")
            }
            routeListener?.onRoute(bean)
        })
    }

    fun setRouteListener(listener: H5RouteListener?) {
        routeListener = listener
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun resume() {
        webView.onResume()
    }

    fun refresh() {
        webView.reload()
    }

    /** Hands the page what the app found for its last route (data may be null). */
    fun onH5Result(data: JSONObject?) {
        webView.callbackJS("onH5Result", data)
    }
}
