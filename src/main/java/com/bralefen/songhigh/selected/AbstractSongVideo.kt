/*
 * Sealed base type for the items in the song-selected list; SongVideo is one of them.
 */
package com.bralefen.songhigh.selected

sealed class AbstractSongVideo
