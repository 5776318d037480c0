/*
 * Puts a room id and user ids into the inherited request params.
 */
package com.bralefen.bossclub.privilege

import com.bralefen.kotlin.ParamsAny

data class PrivilegeParams(private val roomId: String, private val uids: List<String>) : ParamsAny() {
    init {
        params.put("roomId", roomId)
        // For example, uids ["7","9"] are sent as "7,9".
        params.put("uids", uids.joinToString(","))
    }
}
