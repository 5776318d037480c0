/*
 * Parses two layout heights from a settings JSON object, keeping the raw doubles so reCalcSize can
 * derive the integer heights from them again. contentHeight goes through designToPxInt, while
 * minGradualLayoutHeight is only truncated.
 */
package com.bralefen.proom.virtualview.bean

import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

class ProomDySettingBean(settingJson: JSONObject) {

    var originHeight = 0.0
    var contentHeight = 0
    var originMinGradualLayoutHeight = 0.0
    var minGradualLayoutHeight = 0

    init {
        originHeight =
            settingJson.optDouble(P_CONTENT_HEIGHT, 0.0)
        // Values of 1.0 or less leave contentHeight at 0; above 1.0 the raw value is converted
        // through ProomLayoutUtils.designToPxInt.
        if (originHeight > 1.0) {
            contentHeight =
                ProomLayoutUtils.designToPxInt(originHeight)
        }
        originMinGradualLayoutHeight = settingJson.optDouble(P_MIN_GRADUAL_HEIGHT, 0.0)
        if (originMinGradualLayoutHeight > 1.0) {
            // Truncates without pixel conversion, so 120.7 becomes 120.
            minGradualLayoutHeight = originMinGradualLayoutHeight.toInt()
        }
    }

    /**
     * Uses the same rules as init; a raw value of 1.0 or less keeps the previous derived value
     * instead of resetting it to 0.
     */
    fun reCalcSize() {
        if (originHeight > 1.0) {
            contentHeight =
                ProomLayoutUtils.designToPxInt(originHeight)
        }
        if (originMinGradualLayoutHeight > 1.0) {
            minGradualLayoutHeight = originMinGradualLayoutHeight.toInt()
        }
    }

    companion object {

        const val P_CONTENT_HEIGHT = "contentHeight"

        const val P_MIN_GRADUAL_HEIGHT = "minMsgsViewHeight"
    }
}
