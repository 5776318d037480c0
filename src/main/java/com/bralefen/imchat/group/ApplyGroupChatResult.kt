/*
 * Wraps the join_check code from the server, where 1 means accepted and 2 means rejected.
 */
package com.bralefen.imchat.group

class ApplyGroupChatResult(val joinCheck: Int) {
    companion object {
        val accepted: Int
            get() = ACCEPTED
        val rejected: Int
            get() = REJECTED
        private const val ACCEPTED = 1
        private const val REJECTED = 2
    }
}
