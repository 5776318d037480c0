package com.bralefen.detail.refactor.dialog

/** The holder of a live room's "more" menu: an entry that leads elsewhere closes the menu. */
interface LiveMoreMenuListener {
    fun dismiss()
}
