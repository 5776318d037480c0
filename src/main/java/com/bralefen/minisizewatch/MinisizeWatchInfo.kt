/*
 * Holds what the small watch window displays (avatar, anchor name, title) together with a mutable
 * state code taken from the companion constants. The view sets that code in place before posting
 * the object. stateToString turns a code into its constant's name for logging.
 */
package com.bralefen.minisizewatch

/**
 * state is the only var, so it can be changed on a shared instance while the display fields keep
 * their constructor values.
 */
data class MinisizeWatchInfo constructor(
    val avatar: String = "",
    val anchorName: String = "",
    val title: String = "",
    var state: Int = 0
) {

    companion object {

        /**
         * 初始
         */
        const val STATE_CLOSE = 0

        /**
         * 进入直播间
         */
        const val STATE_START = 1

        /**
         * 直播播放
         */
        const val STATE_PLAYING = 2

        /**
         * 直播卡顿开始
         */
        const val STATE_BUFFER_START = 3

        /**
         * 主播关播
         */
        const val STATE_FINISH = 4

        /**
         * 不可见
         */
        const val STATE_HIDE = 5

        /**
         * 可见
         */
        const val STATE_SHOW = 6

        /**
         * 静音
         */
        const val STATE_MUTE = 7

        /**
         * 开音
         */
        const val STATE_UNMUTE = 8

        @JvmStatic
        fun stateToString(state: Int): String {
            // Codes outside 0..8 reach the else branch, so 9 gives "code 9 unknown".
            return when (state) {
                STATE_CLOSE -> "STATE_CLOSE"
                STATE_START -> "STATE_START"
                STATE_PLAYING -> "STATE_PLAYING"
                STATE_BUFFER_START -> "STATE_BUFFER_START"
                STATE_FINISH -> "STATE_FINISH"
                STATE_HIDE -> "STATE_HIDE"
                STATE_SHOW -> "STATE_SHOW"
                STATE_MUTE -> "STATE_MUTE"
                STATE_UNMUTE -> "STATE_UNMUTE"
                else -> "code $state unknown"
            }
        }
    }

}
