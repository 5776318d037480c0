/*
 * Holds the FeedsInterface instance; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.bralefen.feeds

object InjectHelper {
    lateinit var feedsInterface:FeedsInterface
}
