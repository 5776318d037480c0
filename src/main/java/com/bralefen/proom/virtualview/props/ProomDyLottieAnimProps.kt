/*
 * Holds the props of an animation widget: a url and a loop flag, both read in onParseProps.
 * onWriteProp writes back only url, and loop can be changed only by this class.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDyLottieAnimProps private constructor(json: JSONObject) : ProomDyBaseViewProps(json) {
	var url = ""
	var loop = true
		private set

	override fun onWriteProp(prop: String, jsonObj: JSONObject) {
		super.onWriteProp(prop, jsonObj)
		when (prop) {
			"url" -> jsonObj.put("url", url)
		}
	}

	override fun onParseProps(propJson: JSONObject) {
		super.onParseProps(propJson)
		// A missing "loop" key means the animation loops.
		loop = propJson.optBoolean("loop", true)
		url = propJson.optString("url", "")
	}

	companion object {
		fun create(widgetJson: JSONObject): ProomDyLottieAnimProps {
			val props = ProomDyLottieAnimProps(widgetJson)
			props.initProps(widgetJson)
			return props
		}
	}


}
