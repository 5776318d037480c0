/*
 * Records one song draft, found by pubId and ordered by timeStamp.
 */
package com.bralefen.dynamicpublish.song

data class SongDraftItem(val song: String, val songDesc: String, val pubId: String, val timeStamp:Long) {

}
