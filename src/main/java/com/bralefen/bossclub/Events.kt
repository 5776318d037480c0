/*
 * Analytics helpers, each of which sends one named event with the caller's source as its single
 * "source" parameter.
 */
package com.bralefen.bossclub

import android.content.Context
import com.bralefen.statistics.EventAgentWrapper

fun trackApplyGroup(context: Context, source: String) {
    EventAgentWrapper.onEvent(context, "BossGroupPage_ApplyGroup", "source", source)
}

fun trackMyPrivilegeEntrance(context: Context, source: String) {
    EventAgentWrapper.onEvent(context, "JoinedPage_MyPrivilegeEntrance", "source", source)
}
