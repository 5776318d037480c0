package com.bralefen.feeds

/**
 * What a linear feed row had opened or chosen (its text folded out, a moment selected), kept so a
 * row bound again after recycling looks as the user left it.
 */
data class LinearFeedState(@JvmField var fold: Boolean, @JvmField var selectedMoment: Boolean)
