package com.bralefen.knightgroup.fragment.anchor.top

abstract class SealedAnchor {

    /**
     * This is the stable id for the list item.
     */
    abstract val id: Long
    open val isEnabled = true

    /**
     * By default the index is ignored and the same instance is returned.
     */
    open fun withIndex(index: Int): SealedAnchor {
        return this
    }

    /** withIndex under the name the Java placeholder overrides. */
    open fun copyWithIndex(index: Int): SealedAnchor = withIndex(index)

}
