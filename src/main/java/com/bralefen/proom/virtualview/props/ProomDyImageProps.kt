/*
 * Reads an image widget's source, fallback source, display mode and blur flag. It maps the mode to
 * both Fresco and ImageView scale types, so either kind of view can be set up from the same value.
 */
package com.bralefen.proom.virtualview.props

import android.widget.ImageView
import com.facebook.drawee.drawable.ScalingUtils
import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

class ProomDyImageProps private constructor(jsonObj: JSONObject) : ProomDyBaseViewProps(jsonObj) {
    var src: String = ""
    var defaultSrc: String = ""

    // 显示模式: 0 aspectFill, 1 AspectFit, 2 aspectStrech
    var mode = 0

    // 是否需要模糊
    var isBlur = false

    /**
     * Any mode other than 0, 1 or 2, such as 5, falls back to CENTER_CROP, the same as mode 0.
     */
    val scaleType: ScalingUtils.ScaleType
        get() = when (mode) {
            0 -> ScalingUtils.ScaleType.CENTER_CROP
            1 -> ScalingUtils.ScaleType.FIT_CENTER
            2 -> ScalingUtils.ScaleType.FIT_XY
            else -> ScalingUtils.ScaleType.CENTER_CROP
        }
    /**
     * Mirrors scaleType case by case for a plain ImageView.
     */
    val imageViewScaleType: ImageView.ScaleType
        get() = when (mode) {
            0 -> ImageView.ScaleType.CENTER_CROP
            1 -> ImageView.ScaleType.FIT_CENTER
            2 -> ImageView.ScaleType.FIT_XY
            else -> ImageView.ScaleType.CENTER_CROP
        }

    override fun writeProp(prop: String, jsonObj: JSONObject) {
        super.writeProp(prop, jsonObj)
        when (prop) {
            "src" -> jsonObj.put("src", src)
            "defaultSrc" -> jsonObj.put("defaultSrc", defaultSrc)
            "blur" -> jsonObj.put("blur", isBlur)
            "mode" -> jsonObj.put("mode", mode)
            else -> {}
        }
    }

    override fun parseProps(propJson: JSONObject) {
        src = propJson.optString("src", "")
        defaultSrc = propJson.optString("defaultSrc", "")
        mode = propJson.optInt("mode", 0)
        // blur is read as a string, with "0" as its default and false passed to parseBoolean, but
        // writeProp writes it back as a JSON boolean.
        isBlur = ProomLayoutUtils.parseBoolean(propJson.optString("blur", "0"), false)
    }

    companion object {
        fun create(widgetJson: JSONObject): ProomDyImageProps {
            val instance = ProomDyImageProps(widgetJson)
            instance.initProps(widgetJson)
            return instance
        }
    }
}
