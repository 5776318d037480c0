package com.bralefen.pk.linkpk.dialog

/** Hears the dialog shown when no PK opponent was found: invite one instead, or accept the result. */
interface PkMatchFailureListener {
    fun onInvite()

    fun onConfirm()
}
