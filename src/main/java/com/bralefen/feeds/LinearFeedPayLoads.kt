package com.bralefen.feeds

/** Partial rebinds of a linear feed row (LinearFeedAdapter.onBindViewHolder with payloads). */

/** The author of the row was followed: the header plays its follow animation. */
object FollowSuccessPayLoad

/** A vote's result came in: the vote cover shows the counts. */
object VoteResultPayLoad

/** A voice feed started or stopped playing: the voice cover is bound again. */
object VoicePayLoad

/** A voice feed was praised: the footer shows the new praise. */
object VoicePraisePayLoad
