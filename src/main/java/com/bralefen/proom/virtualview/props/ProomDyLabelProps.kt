/*
 * Holds the props of a text label, read from a widget JSON and written back one named prop at a
 * time. onParseProps keeps each size twice: the raw JSON number (NaN when absent) and its pixel
 * value from ProomLayoutUtils. updateSizes rebuilds the pixel values from the raw ones.
 * androidGravity and typeface turn the stored codes into Android values. Instances come only from
 * create, because the constructor is private.
 */
package com.bralefen.proom.virtualview.props

import android.graphics.Typeface
import android.view.Gravity
import com.bralefen.GlobalFunctionsLite
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import org.json.JSONObject

class ProomDyLabelProps private constructor(json: JSONObject) : ProomDyBaseViewProps(json) {

	var text = ""

	var textSizePx = ProomLayoutUtils.defaultTextSize()
	/**
	 * NaN marks a missing "textSize". The raw value is kept so updateSizes can convert it again.
	 */
	var textSizeValue = Double.NaN

	var textColor = ProomDyColorBean.defaultColor()
	var maxWidthPx = 0
	var maxWidthValue = Double.NaN

	var ellipsize = 0
	var maxLines = 1
	var gravity = 0
	var fontName = ""

	var format = 0
	val androidGravity: Int
		get() {
			// Any gravity code other than 1 or 2 falls back to vertically centred and
			// left-aligned. For example, 0 or 7 both give CENTER_VERTICAL or LEFT.
			var gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
			when (this.gravity) {
				1 -> gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
				2 -> gravity = Gravity.CENTER
			}
			return gravity
		}

	val typeface: Typeface?
		get() {
			// An empty or unrecognised fontName gives Typeface.DEFAULT.
			val typeface = when (fontName) {
				"italic" -> GlobalFunctionsLite.getItalicTypeface()
				"cyrillic" -> GlobalFunctionsLite.getCyrillicTypeface()
				"bold" -> GlobalFunctionsLite.getBoldTypeface()
				"archive" -> GlobalFunctionsLite.getArchiveTypeface()
				else -> Typeface.DEFAULT
			}
			return typeface
		}

	/**
	 * Recomputes the pixel sizes from the stored raw values, so a later call picks up whatever
	 * ProomLayoutUtils now returns for the same numbers.
	 */
	fun updateSizes() {
		textSizePx = ProomLayoutUtils.textSizeToPx(textSizeValue)
		maxWidthPx = ProomLayoutUtils.sizeToPx(maxWidthValue)

	}

	override fun onWriteProp(prop: String, jsonObj: JSONObject) {

		super.onWriteProp(prop, jsonObj)

		// Only these names are written here, so textSize and fontName are never written back by
		// this class.
		when (prop) {
			"text" -> jsonObj.put("text", text)
			"textColor" -> {
				// The colour is written only when the bean has cached JSON. Otherwise the key is
				// left out.
				val textColor = textColor.cacheJson
				if (textColor != null) {
					jsonObj.put("textColor", textColor)
				}
			}

			"maxWidth" -> if (maxWidthPx > 0) {
				jsonObj.put("maxWidth", ProomLayoutUtils.pxToSize(maxWidthPx))
			}

			"ellipsize" -> jsonObj.put("ellipsize", ellipsize)
			"maxLines" -> jsonObj.put("maxLines", maxLines)
			"gravity" -> jsonObj.put("gravity", gravity)
			"format" -> jsonObj.put("format", format)

		}

	}

	override fun onParseProps(propJson: JSONObject) {
		text = propJson.optString("text", "")

		textSizeValue = propJson.optDouble("textSize", Double.NaN)
		textSizePx = ProomLayoutUtils.textSizeToPx(textSizeValue)

		val colorJson = propJson.optJSONObject("textColor")
		textColor = if (colorJson == null) {
			ProomDyColorBean.defaultColor()
		} else {
			ProomDyColorBean(colorJson)
		}

		maxWidthValue = propJson.optDouble("maxWidth", Double.NaN)
		maxWidthPx = ProomLayoutUtils.sizeToPx(maxWidthValue)
		ellipsize = propJson.optInt("ellipsize", 0)
		maxLines = propJson.optInt("maxLines", 1)
		gravity = propJson.optInt("gravity", 0)
		format = propJson.optInt("format", 0)
		fontName = propJson.optString("fontName", "")
	}

	companion object {
		fun create(widgetJson: JSONObject): ProomDyLabelProps {
			// The object is constructed first and then initProps fills it from the same JSON.
			val props = ProomDyLabelProps(widgetJson)
			props.initProps(widgetJson)
			return props
		}
	}


}
