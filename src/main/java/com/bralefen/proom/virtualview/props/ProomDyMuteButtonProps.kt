/*
 * Holds the two image sources of a mute button, "onSrc" and "offSrc". Both are read in
 * onParseProps and written back by name in onWriteProp. They default to an empty string and can
 * only be set by this class.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDyMuteButtonProps private constructor(json: JSONObject) : ProomDyBaseViewProps(json) {
	var onSrc = ""
		private set
	var offSrc = ""
		private set

	override fun onWriteProp(prop: String, jsonObj: JSONObject) {
		super.onWriteProp(prop, jsonObj)
		when (prop) {
			"onSrc" -> jsonObj.put("onSrc", onSrc)
			"offSrc" -> jsonObj.put("offSrc", offSrc)
		}
	}

	override fun onParseProps(propJson: JSONObject) {
		onSrc = propJson.optString("onSrc", "")
		offSrc = propJson.optString("offSrc", "")
	}

	companion object {
		fun create(widgetJson: JSONObject): ProomDyMuteButtonProps {
			val props = ProomDyMuteButtonProps(widgetJson)
			props.initProps(widgetJson)
			return props
		}
	}


}
