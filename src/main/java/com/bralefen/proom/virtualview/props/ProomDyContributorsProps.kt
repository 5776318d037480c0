/*
 * Reads three dimension props for a contributors widget: fan avatar width, margin and border
 * width. Each is written back only when it passes its own threshold.
 */
package com.bralefen.proom.virtualview.props

import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

class ProomDyContributorsProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    var fansWidth  = 0f // 头像等宽度
    var fansMargin = 0f
    var fansBorderWidth = 0f // 边框宽度

    override fun writeProp(prop: String, jsonObj: JSONObject) {
        super.writeProp(prop, jsonObj)
        when (prop) {
            "fansWidth" -> if (fansWidth > 0) {
                jsonObj.put("fansWidth", ProomLayoutUtils.formatDimension(fansWidth))
            }
            "fansMargin" -> if (fansMargin != ProomLayoutUtils.defaultDimension()) {
                jsonObj.put("fansMargin", ProomLayoutUtils.formatDimension(fansMargin))
            }
            "fansBorderWidth" -> if (fansBorderWidth > -1) {
                jsonObj.put("fansBorderWidth", ProomLayoutUtils.formatDimension(fansBorderWidth))
            }
            else -> {}
        }
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        // Missing keys reach parseDimension as NaN, and whatever it returns for them decides
        // whether the writeProp checks emit the key.
        fansWidth = ProomLayoutUtils.parseDimension(propJson.optDouble("fansWidth", Double.NaN))
        fansMargin = ProomLayoutUtils.parseDimension(propJson.optDouble("fansMargin", Double.NaN))
        fansBorderWidth = ProomLayoutUtils.parseDimension(propJson.optDouble("fansBorderWidth", Double.NaN))
    }

    companion object {
        fun create(widgetJson: JSONObject): ProomDyContributorsProps {
            val instance = ProomDyContributorsProps(widgetJson)
            instance.initProps(widgetJson)
            return instance
        }
    }
}
