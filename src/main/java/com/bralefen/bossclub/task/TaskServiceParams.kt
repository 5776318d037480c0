/*
 * Wraps a room id as the single roomId entry in params.
 */
package com.bralefen.bossclub.task

import com.bralefen.kotlin.ParamsAny

data class TaskServiceParams(val roomId: String) : ParamsAny() {
    init {
        params["roomId"] = roomId
    }
}
