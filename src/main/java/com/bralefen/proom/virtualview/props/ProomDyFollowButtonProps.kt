/*
 * Stores a follow button's image source from its "src" prop and writes it back on request.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDyFollowButtonProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    var src: String = ""
    override fun writeProp(prop: String, jsonObj: JSONObject) {
        super.writeProp(prop, jsonObj)
        when (prop) {
            // 关注按钮
            "src" -> jsonObj.put("src", src)
            else -> {}
        }
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        // A missing src becomes an empty string, and writeProp still writes it out
        // unconditionally.
        src = propJson.optString("src", "")
    }

    companion object {
        fun create(widgetJson: JSONObject): ProomDyFollowButtonProps {
            val instance = ProomDyFollowButtonProps(widgetJson)
            instance.initProps(widgetJson)
            return instance
        }
    }
}
