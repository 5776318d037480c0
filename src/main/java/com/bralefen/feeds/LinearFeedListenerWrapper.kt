package com.bralefen.feeds

import com.bralefen.feeds.image.LinearImageView
import com.bralefen.feeds.live.LinearLiveView
import com.bralefen.feeds.origindelete.LinearOriginDeleteView
import com.bralefen.feeds.replay.LinearReplayView
import com.bralefen.feeds.replaycollection.LinearReplayCollectionView
import com.bralefen.feeds.text.LinearTextView
import com.bralefen.feeds.video.LinearVideoView
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.feeds.web.LinearWebDynamicView

/**
 * The listener of each row kind of a linear feed list (FeedsAdapterUtils gives each new row its
 * own); a null one leaves that kind of row without a listener.
 */
class LinearFeedListenerWrapper(
    val liveListener: LinearLiveView.Listener?,
    val replayListener: LinearReplayView.Listener?,
    val videoListener: LinearVideoView.Listener?,
    val imageListener: LinearImageView.Listener?,
    val webDynamicListener: LinearWebDynamicView.Listener?,
    val originDeleteListener: LinearOriginDeleteView.Listener?,
    val replayCollectionListener: LinearReplayCollectionView.Listener?,
    val voteListener: LinearVoteView.Listener?,
    val textListener: LinearTextView.Listener?,
    val voiceListener: LinearVoiceView.Listener?
)
