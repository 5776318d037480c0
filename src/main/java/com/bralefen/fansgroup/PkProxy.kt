package com.bralefen.fansgroup

/**
 * Whether the room being watched is in a PK, and which one; the live room sets both as the PK
 * starts and ends.
 */
class PkProxy {
    var isPKing = false
    var pkId: String? = null
}
