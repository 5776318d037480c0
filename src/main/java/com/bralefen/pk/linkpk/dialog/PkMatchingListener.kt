package com.bralefen.pk.linkpk.dialog

/** Hears the PK matching dialog: the server ended the match search on the host's cancel. */
interface PkMatchingListener {
    fun onMatchCancel()
}
