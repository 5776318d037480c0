package com.bralefen.main.feed.rlw

/** One page of a paged list: its rows, whether another page follows, and the offset that asks for it. */
interface PageModel<T> {
    val more: Boolean
    val offset: String?
    val items: List<T>
}
