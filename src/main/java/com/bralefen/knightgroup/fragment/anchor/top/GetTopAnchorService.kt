/*
 * Requests the anchor list and parses its "list" JSON array into AuchorBean objects. If that key
 * is missing, the parser receives the string "null".
 */
package com.bralefen.knightgroup.fragment.anchor.top

import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.PaymentServiceX

object GetTopAnchorService: PaymentServiceX<List<AuchorBean>, ParamsAny> (
        path = "/Knight/Club/getLovedAuthorList?f=wuye_android",
        parse = { json ->
            JSONUtils.fromJsonArray(Array<AuchorBean>::class.java, json.optJSONArray("list").toString())
        }
)
