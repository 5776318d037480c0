/*
 * Entry point that runs a configuration block with FeedActionImpl as receiver.
 */
@file:JvmName("FeedActionKt")

package com.bralefen.feeds

fun configureFeedAction(config: FeedActionImpl.() -> Unit) {
    config(FeedActionImpl)
}
