package com.bralefen.h5plugin.bean

import org.json.JSONObject

/**
 * A JS callback an H5 page registered for a native method: the method name, the JS function to
 * call back, the extra data sent with the registration, and the last result handed back.
 */
class JSBridgeBean(val method: String, val callback: String, val extra: JSONObject?) {

    var result: JSONObject? = null

    override fun toString(): String {
        return "JSBridgeBean(method=$method, callback=$callback, extra=$extra, result=$result)"
    }
}
