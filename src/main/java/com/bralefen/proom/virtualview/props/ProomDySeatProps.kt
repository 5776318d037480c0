/*
 * Seat props: the seat index, host and guest flags, video mode, zoom and bigger flags, and an
 * optional stream, all read from the prop JSON. parseChildren builds the empty, audio and video
 * state groups from "prop.states". Each state group receives seat, asHost and asGuest as they
 * stand when parseChildren runs. After that come the regular children from the base parser.
 */
package com.bralefen.proom.virtualview.props

import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean
import org.json.JSONObject

class ProomDySeatProps private constructor(json: JSONObject) : ProomDyViewGroupProps(json) {
	var bigger = false

	var zoomable = false

	/**
	 * -1 means the "seat" key was missing.
	 */
	var seat = -1
		private set
	var asHost = false
	var asGuest = true

	var video = 0

	var stream: ProomDyStreamBean? = null

	//prop.states
	lateinit var emptyProps: ProomDySeatEmptyProps
	lateinit var audioProps: ProomDySeatAudioProps
	lateinit var videoProps: ProomDySeatVideoProps

	private fun addStateChildren(stateJson: JSONObject) {
		val emptyJson = stateJson.optJSONObject("empty")
		if (emptyJson != null) {
			emptyProps = ProomDySeatEmptyProps.create(emptyJson, seat, asHost, asGuest)
		}
		// The check looks at whether the field is set, not at whether the JSON key exists. State
		// children go in the order empty, audio, video.
		if (this::emptyProps.isInitialized) {
			children.add(emptyProps)
		}

		val audioJson = stateJson.optJSONObject("audio")
		if (audioJson != null) {
			audioProps = ProomDySeatAudioProps.create(audioJson, seat)
		}
		if (this::audioProps.isInitialized) {
			children.add(audioProps)
		}

		val videoJson = stateJson.optJSONObject("video")
		if (videoJson != null) {
			videoProps = ProomDySeatVideoProps.create(videoJson, seat)
		}
		if (this::videoProps.isInitialized) {
			children.add(videoProps)
		}
	}

	/**
	 * Without prop.states, only the regular children from the super parser are parsed.
	 */
	override fun parseChildren(jsonObj: JSONObject) {
		val propJson = jsonObj.optJSONObject("prop")
		val stateJson = propJson?.optJSONObject("states")

		// State children are added ahead of the regular children that super.parseChildren appends.
		if (stateJson != null) addStateChildren(stateJson)
		super.parseChildren(jsonObj)
	}

	/**
	 * Only seat, asHost, asGuest and video are written back. zoomable, bigger and stream are never
	 * written.
	 */
	override fun onWriteProp(prop: String, jsonObj: JSONObject) {
		super.onWriteProp(prop, jsonObj)
		when (prop) {
			"seat" -> jsonObj.put("seat", seat)
			"asHost" -> jsonObj.put("asHost", asHost)
			"asGuest" -> jsonObj.put("asGuest", asGuest)
			"video" -> jsonObj.put("video", video)
		}
	}

	//座位可以拿到的属性列表
	override fun onParseProps(propJson: JSONObject) {
		seat = propJson.optInt("seat", -1)

		// The flags are read as strings. A missing key gives "0" or "1", and the second argument
		// is the fallback passed to parseBoolean.
		val asHostStr = propJson.optString("asHost", "0")
		asHost = ProomLayoutUtils.parseBoolean(asHostStr, false)
		val asGuestStr = propJson.optString("asGuest", "1")
		asGuest = ProomLayoutUtils.parseBoolean(asGuestStr, true)

		video = propJson.optInt("video", 0)

		val zoomableStr = propJson.optString("zoomable", "0")
		this.zoomable = ProomLayoutUtils.parseBoolean(zoomableStr, false)
		val biggerStr = propJson.optString("bigger", "0")
		this.bigger = ProomLayoutUtils.parseBoolean(biggerStr, false)

		// stream is replaced only when the key exists. Otherwise it keeps its previous value, null
		// at first.
		val videoJson = propJson.optJSONObject("stream")
		if (videoJson != null) {
			stream = ProomDyStreamBean(videoJson)
		}
	}


	companion object {


		fun create(widgetJson: JSONObject): ProomDySeatProps {
			val props = ProomDySeatProps(widgetJson)
			props.initProps(widgetJson)
			return props
		}
	}


}
