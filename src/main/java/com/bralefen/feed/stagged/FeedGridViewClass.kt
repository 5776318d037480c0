/*
 * Holds the data for one staggered feed grid cell and ranks three left-corner decorations: the
 * cover mask wins, then the left corner image, then the text above, so at most one of them is
 * VISIBLE. The view binder reads these getters instead of checking the fields itself.
 */
package com.bralefen.feed.stagged

import android.view.View

data class FeedGridViewClass(
    val cover: String,
    val coverMask: String?,
    val rtopText: String,
    val rightCornerText: CharSequence,
    val leftCornerText: CharSequence,
    val leftCornerImage: String?,
    val leftCornerTextAbove: String?,
    val id: String?,
    val width: Int,
    val height: Int,
) {

    fun getCoverMaskVisibility(): Int {
        // Blank strings such as "  " count as absent and give GONE.
        return if (coverMask != null && coverMask.isNotBlank()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    // Only shown when the cover mask is hidden
    fun getLeftCornerImageVisibility(): Int {
        return if (getCoverMaskVisibility() == View.GONE) {
            return if (leftCornerImage != null && leftCornerImage.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
    }

    // Only shown when neither the cover mask nor the left corner image is shown
    fun getLeftCornerTextAboveVisibility(): Int {
        // Example: with the mask null, the image "a" and the text "b", the image is VISIBLE, so
        // this returns GONE.
        return if (getCoverMaskVisibility() == View.GONE && getLeftCornerImageVisibility() == View.GONE) {
            return if (leftCornerTextAbove != null && leftCornerTextAbove.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
    }
}
