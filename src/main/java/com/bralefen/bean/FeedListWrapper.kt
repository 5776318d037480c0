package com.bralefen.bean

/**
 * description:
 *  offset和more都在此处，不占用model中的字段
 */
data class FeedListWrapper<T>(val more: Boolean, val offset: String?, val data: T)
