package com.bralefen.dynamicpublish

/** Holds the app's [PublishInterface], set once at start. */
object PublishInject {
    var publishInterface: PublishInterface? = null
}
