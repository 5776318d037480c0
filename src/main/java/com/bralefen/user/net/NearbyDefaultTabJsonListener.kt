/*
 * Reads the default nearby tab from a JSON reply and stores it in UserUtils. A parse error and a
 * failed request are both only logged through LogManagerLite, and in those cases the stored tab
 * stays unchanged.
 */
package com.bralefen.user.net

import com.engine.logfile.LogManagerLite
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog
import org.json.JSONObject

class NearbyDefaultTabJsonListener : JsonRequestListener {

    override fun onResponse(jsonObject: JSONObject) {
        val logInstance = LogManagerLite.getInstance()
        try {
            // A missing nearby object is skipped without logging, while a missing data object ends
            // in the catch below, which logs the whole reply.
            val nearbyObject = jsonObject.optJSONObject("data").optJSONObject("nearby")
            if (nearbyObject != null) {
                val value = nearbyObject.optString("default")
                LivingLog.logInfo(UserNetHelper.simpleName, "nearbyDefaultTab: $value")
                UserUtils.setTabNearbyDefaultTab(value)
            }
        }catch (e: Exception) {
            logInstance.log(HttpConstant.Nearby.DEFAULT_TAB + " exception " + jsonObject.toString())
        }
    }

    override fun onFailure(httpError: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
        val logInstance = LogManagerLite.getInstance()
        logInstance.log(HttpConstant.Nearby.DEFAULT_TAB + " failed" + " jsonObject:" + (jsonObject?.toString() ?: "null"))
    }

}
