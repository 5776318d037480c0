/*
 * Records which JavaScript callback a web page wants for each method name, and later sends native
 * results to that callback through the web view. register fills the table from a
 * "registerCallback" message, and notifyCallback looks up a method and forwards its result. After
 * release, the table is empty and the view reference is gone, so notifyCallback returns early.
 */
package com.bralefen.dispatch

import android.text.TextUtils
import com.engine.logfile.LogManager
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.kotlin.json.iterator
import com.bralefen.webview.CommonWebView
import org.json.JSONObject

class H5RegisterCallbackManager (private var webView: CommonWebView?) {

    /**
     * The map is keyed by method name, so registering the same method again replaces the earlier
     * entry.
     */
    private val callbacks: MutableMap<String, JSBridgeBean> = LinkedHashMap()

    private var listener:H5RegisterCallbackListener ?= null

    fun register(method: String, callback: String?, extra: JSONObject?) {
        when (method) {
            "registerCallback" -> {
                // A missing extra object or list ends registration silently.
                val list = extra?.optJSONArray("list") ?: return
                for (jsonObject in list.iterator<JSONObject>() ?: return) {
                    val tempMethod = jsonObject.optString("method")
                    val tempCallback = jsonObject.optString("callback")
                    val tempExtra = jsonObject.optJSONObject("extra")
                    if (!TextUtils.isEmpty(tempMethod) && !TextUtils.isEmpty(tempCallback)) {
                        val bridgeBean = JSBridgeBean(tempMethod, tempCallback, tempExtra)
                        callbacks[tempMethod] = bridgeBean
                    }
                    // The listener hears about every entry, including ones skipped above because
                    // their method or callback was empty.
                    listener?.onCallbackRegistered(tempMethod,tempCallback, tempExtra)
                }
            }
            else -> {
            }
        }
    }

    fun notifyCallback(method: String, result: JSONObject?) {
        val bridgeBean = callbacks[method] ?: return
        LogManager.getInstance().i("H5PluginManager", "generalH5Callback method:$method result: ${result?.toString()}")
        // This overwrites any earlier result stored for the method.
        bridgeBean.result = result
        webView?.callbackJS(bridgeBean.callback, result)
    }

    fun release() {
        webView = null
        callbacks.clear()
    }

    fun hasCallback(method: String):Boolean = callbacks[method] != null

    fun setListener(listener: H5RegisterCallbackListener?) {
        this.listener = listener
    }
}
