package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import org.json.JSONObject

/** The "data" object of a feed list answer as FocusData. */
fun focusDataParseFun(json: JSONObject): FocusData = FocusData.FocusDataParser().parse(json)
