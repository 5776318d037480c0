package com.bralefen.dispatch

import org.json.JSONObject

/** Told of each callback an H5 page registers (method, JS callback name, extra data). */
interface H5RegisterCallbackListener {
    fun onCallbackRegistered(method: String, callback: String?, extra: JSONObject?)
}
