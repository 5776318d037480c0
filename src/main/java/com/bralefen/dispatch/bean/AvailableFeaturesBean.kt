/*
 * Holds a feature flag read from JSON; a missing key leaves it false.
 */
package com.bralefen.dispatch.bean

import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class AvailableFeaturesBean : BaseBean() {

    var buff_gift_flyscreen = false

    companion object {
        @JvmStatic
        fun parse(json: JSONObject?): AvailableFeaturesBean? {
            // A null object yields null, not a bean with default values.
            if (json == null) return null

            val bean = AvailableFeaturesBean()
            bean.buff_gift_flyscreen = json.optBoolean("buff_gift_flyscreen", false)
            return bean

        }
    }
}
