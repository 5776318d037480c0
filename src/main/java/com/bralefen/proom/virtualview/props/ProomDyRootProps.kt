/*
 * Root layout props that extend group parsing with two optional objects: a "bgLayout" group and a
 * "setting" bean. Each stays null when its key is missing. Both are read before the base class
 * parses the regular children.
 */
package com.bralefen.proom.virtualview.props

import com.bralefen.proom.virtualview.bean.ProomDySettingBean
import org.json.JSONObject

class ProomDyRootProps private constructor(jsonObj: JSONObject) : ProomDyViewGroupProps(jsonObj) {

	var bgLayout: ProomDyViewGroupProps? = null
		private set

	var setting: ProomDySettingBean? = null
		private set

	override fun parseChildren(jsonObj: JSONObject) {
		val bgLayoutJson = jsonObj.optJSONObject("bgLayout")
		if(bgLayoutJson != null) {
			bgLayout = ProomDyViewGroupProps.create(bgLayoutJson)
		}

		val settingJson = jsonObj.optJSONObject("setting")
		if(settingJson != null) {
			setting = ProomDySettingBean(settingJson)
		}

		// bgLayout and setting are already filled in when the inherited child parsing starts.
		super.parseChildren(jsonObj)
	}

	companion object {
		fun create(jsonObj: JSONObject): ProomDyRootProps {
			val viewProps = ProomDyRootProps(jsonObj)
			viewProps.initProps(jsonObj)
			return viewProps
		}
	}


}
