package com.bralefen.pk.linkpk.dialog

/** Hears the PK type dialog: the host chose a random match, or to invite an opponent. */
interface PKTypeListener {
    fun onMatchSelected(retry: Boolean)

    fun onInviteSelected()
}
