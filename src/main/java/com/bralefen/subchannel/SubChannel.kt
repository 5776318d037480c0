/*
 * Exposes a companion function that takes a long channel code and does nothing with it.
 */
package com.bralefen.subchannel

class SubChannel {

    companion object {

        fun acceptLong(channelCode: Long) {
            // 空实现
        }
    }
}
