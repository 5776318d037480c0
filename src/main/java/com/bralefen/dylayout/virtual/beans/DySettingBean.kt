/*
 * Parses two optional heights from a settings JSON object at construction; missing keys default to
 * 0.0.
 */
package com.bralefen.dylayout.virtual.beans

import com.bralefen.dylayout.utils.DyUtils
import org.json.JSONObject

class DySettingBean(settingJson: JSONObject) {

    // 内容高度
    var contentHeight: Int = 0

    // 最小渐隐高度
    var minGradualLayoutHeight: Int = 0

    init {
        val contentH = settingJson.optDouble(P_CONTENT_HEIGHT, 0.0)
        // Values of 1 or less leave the field at 0.
        if (contentH > 1) {
            contentHeight = DyUtils.toPx(contentH)
        }
        val minGradualTH = settingJson.optDouble(P_MIN_GRADUAL_HEIGHT, 0.0)
        if (minGradualTH > 1) {
            // Not converted with toPx, only truncated: 120.7 becomes 120.
            minGradualLayoutHeight = minGradualTH.toInt()
        }
    }

    companion object {
        const val P_CONTENT_HEIGHT = "contentHeight"
        const val P_MIN_GRADUAL_HEIGHT = "minMsgsViewHeight"
    }
}
