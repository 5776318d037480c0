package com.bralefen.main.feed.rlw

/** How a posted page changes the list: a new first page, a further page, or an edit of the rows. */
enum class PageListType {
    REFRESH, APPEND, DIFF
}
