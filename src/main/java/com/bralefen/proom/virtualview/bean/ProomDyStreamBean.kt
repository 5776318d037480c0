/*
 * Holds stream width, height, fps and rate read from a settings JSON object, each defaulting to 0
 * when missing or not numeric.
 */
package com.bralefen.proom.virtualview.bean

import org.json.JSONObject

class ProomDyStreamBean(settingJson: JSONObject) {

    var width = 0
    var height = 0
    var fps = 0
    var rate = 0

    init {
        width = settingJson.optInt(P_WIDTH, 0)
        height = settingJson.optInt(P_HEIGHT, 0)
        fps = settingJson.optInt(P_FPS, 0)
        rate = settingJson.optInt(P_RATE, 0)
    }

    /**
     * Any zero or negative value, including a missing key, makes the stream invalid.
     */
    fun isValid(): Boolean {
        return width > 0 && height > 0 && fps > 0 && rate > 0
    }

    companion object {

        const val P_WIDTH = "width"

        const val P_HEIGHT = "height"

        const val P_FPS = "fps"

        const val P_RATE = "rate"
    }
}
