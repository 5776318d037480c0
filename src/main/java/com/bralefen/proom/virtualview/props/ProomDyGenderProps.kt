/*
 * Reads a gender code and a genderUrl object that maps the codes F, M and N to image URLs. That
 * object is kept so it can be written back unchanged.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDyGenderProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    private var genderUrlJson: JSONObject? =null
    var femaleUrl = ""
    var maleUrl = ""
    var unknownUrl = ""
        private set
    var gender = "N"
    override fun writeProp(prop: String, jsonObj: JSONObject) {
        super.writeProp(prop, jsonObj)
        when (prop) {
            "gender" -> jsonObj.put("gender", gender)
            "genderUrl" -> genderUrlJson?.let {
                jsonObj.put("genderUrl", it)
            }
            else -> {}
        }
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        // Defaults to "N", the same key the unknown URL is read from.
        gender = propJson.optString("gender", "N")
        // Without a genderUrl object, the three URLs stay empty and the genderUrl key is never
        // written.
        propJson.optJSONObject("genderUrl")?.let {
            femaleUrl = it.optString("F")
            maleUrl = it.optString("M")
            unknownUrl = it.optString("N")
            genderUrlJson = it
        }
    }

    companion object {
        fun create(widgetJson: JSONObject): ProomDyGenderProps {
            val instance = ProomDyGenderProps(widgetJson)
            instance.initProps(widgetJson)
            return instance
        }
    }
}
