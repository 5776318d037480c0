/*
 * Holds the two ids used to request a club's level score.
 */
package com.bralefen.fansgroup.mygroup

data class CheckScoreParams(val uid: String, val myId: String)
