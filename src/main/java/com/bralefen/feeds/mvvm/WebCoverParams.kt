/*
 * Carries no data; its private Unit field has a default, so it can be built with no arguments.
 */
package com.bralefen.feeds.mvvm

data class WebCoverParams(private val unit: Unit = Unit)
