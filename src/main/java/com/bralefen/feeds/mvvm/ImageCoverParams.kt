/*
 * Carries no data; its only field defaults to Unit.
 */
package com.bralefen.feeds.mvvm

data class ImageCoverParams(val unit: Unit = Unit)
