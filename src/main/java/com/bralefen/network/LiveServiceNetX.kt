package com.bralefen.network

import com.bralefen.kotlin.Params
import org.json.JSONObject

/**
 * A live-server service on a full endpoint URL (HttpConstant's), as LiveServiceNet.
 */
open class LiveServiceNetX<T, P : Params>(
    path: String,
    parser: (JSONObject) -> T,
    dataClass: Class<*>,
    method: Int = 0
) : LiveServiceNet<T, P>(path, parser, dataClass, method)
