package com.bralefen.staggeredfeed

import android.os.Parcelable

/**
 * One entry of a staggered (two-column) feed list: a live cell, the banner cards row, an activity
 * cell, a section title, a tiles row or a dispatch-channel cell. tjdot is the statistics dot the
 * server sent with it, if any.
 */
sealed class StaggeredFeedItem(open val tjdot: String?) : Parcelable
