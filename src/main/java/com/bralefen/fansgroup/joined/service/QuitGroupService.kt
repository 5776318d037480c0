/*
 * Describes a GetServiceE service that sends an anchor id and optional offset, and gets back a
 * toast text with an offset.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny

interface QuitGroupService : GetServiceE<QuitGroupService.Params, QuitGroupService.Result> {

    data class Params(
            val anchorId: String,
            val offset: Int
    ) : ParamsAny() {
        /**
         * Runs on every construction, copy() included, so the inherited params map always matches
         * the fields.
         */
        init {
            params.put("anchor_uid", anchorId)
            // a negative offset is left out of the request
            if (offset >= 0) {
                params.put("offset", offset)
            }
        }
    }

    data class Result(
            val toast: String,
            val offset: Int
    )
}
