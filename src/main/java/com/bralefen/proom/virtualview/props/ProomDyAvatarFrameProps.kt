/*
 * Holds an avatar-frame widget's "res" value as a raw string and, when props are rebuilt, turns it
 * back into a nested JSON object.
 */
package com.bralefen.proom.virtualview.props

import android.text.TextUtils
import org.json.JSONObject

class ProomDyAvatarFrameProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    var res: String = ""
    override fun writeProp(prop: String, jsonObj: JSONObject) {
        super.writeProp(prop, jsonObj)
        when (prop) {
            // 头像框
            "res" -> if (!TextUtils.isEmpty(res)) {
                try {
                    // The string is parsed into a JSONObject; if res is not valid object JSON, the
                    // exception is caught and printed, so the "res" key is simply left out.
                    jsonObj.put("res", JSONObject(res))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {}
        }
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        res = propJson.optString("res", "")
    }

    companion object {
        fun create(widgetJson: JSONObject): ProomDyAvatarFrameProps {
            val instance = ProomDyAvatarFrameProps(widgetJson)
            instance.initProps(widgetJson)
            return instance
        }
    }
}
