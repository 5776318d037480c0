/*
 * Holds the values for the applyJoin request; a null author or gid is omitted.
 */
package com.bralefen.imchat.group

class ApplyGroupChatParams(val author: String?, val traceid: String, val gid: Long? = null)
