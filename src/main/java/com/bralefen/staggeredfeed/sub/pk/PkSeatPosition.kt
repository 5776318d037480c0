package com.bralefen.staggeredfeed.sub.pk

/** The side of a PK card a watcher entered from: the left anchor's seat or the right one's. */
enum class PkSeatPosition {
    LEFT,
    RIGHT
}
