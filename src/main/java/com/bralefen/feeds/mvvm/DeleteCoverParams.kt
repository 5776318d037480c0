/*
 * Parameter holder that carries no data; its only field defaults to Unit.
 */
package com.bralefen.feeds.mvvm

data class DeleteCoverParams constructor(val unit: Unit = Unit)
