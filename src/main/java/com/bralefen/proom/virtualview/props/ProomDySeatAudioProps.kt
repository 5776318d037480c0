/*
 * Group props for the audio state of a seat. The base parser passes child names it does not know
 * to onUnknownChild. This class turns four of those names into their props types and appends them
 * to childList. Other names get only the base handling.
 */
package com.bralefen.proom.virtualview.props

import org.json.JSONObject

class ProomDySeatAudioProps private constructor(jsonObj: JSONObject) : ProomDyViewGroupProps(jsonObj) {

	fun applySeat(seat: Int) {

	}

	override fun onUnknownChild(childName: String, childJson: JSONObject, childList: MutableList<ProomDyBaseViewProps>) {
		// The base handling runs first, and only then are the extra names matched.
		super.onUnknownChild(childName, childJson, childList)

		when (childName) {
			"audioAnim" -> {
				val child = ProomDyLottieAnimProps.create(childJson)
				childList.add(child)
			}
			"muteButton" -> {
				val child = ProomDyMuteButtonProps.create(childJson)
				childList.add(child)
			}
			"selectBgView" -> {
				val child = ProomDyViewGroupProps.create(childJson)
				childList.add(child)
			}
			"stampView" -> {
				val child = ProomDyImageProps.create(childJson)
				childList.add(child)
			}
		}
	}

	companion object {
		fun create(jsonObj: JSONObject, seat: Int): ProomDySeatAudioProps {
			val viewProps = ProomDySeatAudioProps(jsonObj)
			// applySeat runs before initProps, so it comes before any JSON parsing of this object.
			viewProps.applySeat(seat)
			viewProps.initProps(jsonObj)
			return viewProps
		}
	}


}
