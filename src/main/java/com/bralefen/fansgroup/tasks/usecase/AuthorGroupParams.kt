package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Params

/**
 * Asks for the chat group of one anchor.
 */
data class AuthorGroupParams(val anchorUid: String) : Params() {
    init {
        params["owner"] = anchorUid
    }
}
