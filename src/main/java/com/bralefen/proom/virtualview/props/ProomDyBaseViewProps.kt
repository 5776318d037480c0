/*
 * Parses the shared part of a widget's JSON description and writes chosen props back out. The
 * constructor reads id, name and data, plus the layout, round, background colour, gradient and
 * visibility values from the "prop" object. Subclass props are read afterwards through initProps
 * and parseProps. buildProps takes a list of prop names and writes each one, either from a bean's
 * cached JSON or through writeProp, which subclasses override to add their own keys.
 */
package com.bralefen.proom.virtualview.props

import android.text.TextUtils
import android.view.View
import androidx.core.view.ViewCompat
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.bean.ProomDyGradientBean
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.bean.ProomDyRoundBean
import org.json.JSONArray
import org.json.JSONObject

abstract class ProomDyBaseViewProps(jsonObj: JSONObject) {
    val viewId: String
    val viewName: String
    val data: JSONObject?
    var layoutBean: ProomDyLayoutBean? = null
    var roundBean: ProomDyRoundBean? = null
    var colorBean: ProomDyColorBean? = null
    var gradientBean: ProomDyGradientBean? = null
        private set
    /**
     * Holds an Android View visibility constant; 0 is View.VISIBLE, so isVisible is true only for
     * that value.
     */
    var visibility = 0
    private val isVisible: Boolean
        get() = visibility == 0
    var isDispatchOnClickEvent = false

    open fun parseProps(propJson: JSONObject) { onParseProps(propJson) }
    open fun writeProp(prop: String, jsonObj: JSONObject) { onWriteProp(prop, jsonObj) }
    open fun onParseProps(propJson: JSONObject) {}
    open fun onWriteProp(prop: String, jsonObj: JSONObject) {}

    private fun parseBeans(jsonObj: JSONObject) {
        jsonObj.optJSONObject("layout")?.let {
            layoutBean = ProomDyLayoutBean(it)
        }
        val roundJson = jsonObj.optJSONObject("round")
        if (ProomDyRoundBean.isValid(roundJson)) {
            roundBean = ProomDyRoundBean(roundJson)
        }
        val bgColorJson = jsonObj.optJSONObject("bgColor")
        if (ProomDyColorBean.isValid(bgColorJson)) {
            colorBean = ProomDyColorBean(bgColorJson)
        }
        jsonObj.optJSONObject("bgGradient")?.let {
            // An invalid gradient leaves gradientBean null, so buildProps then omits bgGradient.
            gradientBean = ProomDyGradientBean(it).takeIf{ b -> b.isValid }
        }
        jsonObj.optString("visible", "")?.let {
            // Only VISIBLE or GONE are produced here, with true passed as parseBoolean's default
            // argument.
            visibility = if (ProomLayoutUtils.parseBoolean(it, true)) View.VISIBLE else View.GONE
        }
        isDispatchOnClickEvent = jsonObj.optBoolean("isDispatchOnClickEvent", false)
    }

    private fun layoutCacheJson(): JSONObject? {
        return layoutBean?.cacheJson
    }

    private fun roundCacheJson(): JSONObject? {
        return roundBean?.cacheJson
    }

    private fun colorCacheJson(): JSONObject? {
        return colorBean?.cacheJson
    }

    private fun gradientCacheJson(): JSONObject? {
        return gradientBean?.cacheJson
    }

    /**
     * Keys owned by the base class are answered from the beans' cached JSON and skipped when the
     * bean is null; every other name falls through to writeProp. For example, "visible" with
     * visibility GONE writes false.
     */
    private fun putCachedProp(prop: String, jsonObj: JSONObject) {
        when (prop) {
            "layout" -> layoutCacheJson()?.let {
                jsonObj.put("layout", it)
            }
            "round" -> roundCacheJson()?.let {
                jsonObj.put("round", it)
            }
            "bgColor" -> colorCacheJson()?.let {
                jsonObj.put("bgColor", it)
            }
            "bgGradient" -> gradientCacheJson()?.let {
                jsonObj.put("bgGradient", it)
            }
            "visible" -> {
                jsonObj.put("visible", isVisible)
            }
            else -> writeProp(prop, jsonObj)
        }
    }

    fun buildProps(jsonArray: JSONArray): JSONObject {
        val jsonObject = JSONObject()
        for (i in 0 until jsonArray.length()) {
            jsonArray.optString(i)?.let {
                putCachedProp(it, jsonObject)
            }
        }
        return jsonObject
    }

    /**
     * Must run only after the subclass is fully built: subclass property initializers run after
     * this base constructor, so any values parsed during construction would be reset to their
     * defaults.
     */
    protected open fun initProps(jsonObj: JSONObject) {
        jsonObj.optJSONObject("prop")?.let { parseProps(it) }
    }
    /**
     * This block runs after the property initializers above it, so the null defaults are set first
     * and then overwritten by parseBeans.
     */
    init {
        val id = jsonObj.optString("id", "")
        viewName = jsonObj.optString("name","")
        val desc = jsonObj.optString("desc", "")
        data = jsonObj.optJSONObject("data")
        // A missing or empty id gets a freshly generated view id, so viewId is never empty.
        viewId = if (TextUtils.isEmpty(id)) ViewCompat.generateViewId().toString() else id
        jsonObj.optJSONObject("prop")?.let {
            parseBeans(it)
        }
    }
}
