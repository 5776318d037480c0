/*
 * Holds a frame widget's url prop, reading it from the widget JSON and writing it back under the
 * same key.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDyFrameProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    var url: String = ""

    override fun writeProp(prop: String, jsonObj: JSONObject) {
        super.writeProp(prop, jsonObj)
        when (prop) {

            "url" -> jsonObj.put("url", url)
            else -> {}
        }
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        // An absent url becomes an empty string, which writeProp still writes out.
        url = propJson.optString("url", "")
    }

    companion object {
        fun create(widgetJson: JSONObject): ProomDyFrameProps {
            val instance = ProomDyFrameProps(widgetJson)
            instance.initProps(widgetJson)
            return instance
        }
    }
}
