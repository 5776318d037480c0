package com.bralefen.nearby.explore

import com.bralefen.bean.feed.FocusData
import org.json.JSONObject

/** One shared parser of the feed pages (FocusData) the nearby and followed-room lists read. */
object FocusDataParserInstance {
    private val parser = FocusData.FocusDataParser()

    @JvmStatic
    fun parse(json: JSONObject): FocusData = parser.parse(json)
}
