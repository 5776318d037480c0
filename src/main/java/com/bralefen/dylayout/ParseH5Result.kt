/*
 * Pairs the JSON returned by an update parse with the views to refresh.
 */
package com.bralefen.dylayout

import com.bralefen.dylayout.virtual.views.DyBaseView
import org.json.JSONObject

data class ParseH5Result(
    val resultObj: JSONObject,
    val updateChildren: List<DyBaseView>
)
