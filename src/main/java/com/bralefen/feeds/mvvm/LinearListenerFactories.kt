/*
 * Holds, per row kind, a function that makes that row's listener from the list's params. Each
 * object below is a singleton typed by its params and by one row view's Listener interface. Code
 * stores the maker with set and fetches it with get, which returns null until set, so callers must
 * handle a missing maker. A second set replaces the first, and the field has no synchronisation.
 */
package com.bralefen.feeds.mvvm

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
 * Makes one row kind's listener from a list's params (LinearFeedFragment.createListenerWrapper).
 * The app registers the makers at start (FeedsInterfaceImpl); an unregistered one gives null.
 */
open class LinearListenerFactory<P, L> {
    private var creator: ((P) -> L)? = null

    /**
     * Returns the maker function itself, not a listener; the caller invokes it with the params.
     */
    fun get(): ((P) -> L)? = creator

    fun set(creator: (P) -> L) {
        this.creator = creator
    }
}

object LinearLiveListenerFactory : LinearListenerFactory<LinearFeedImplParams<LiveCoverParams>, LinearLiveView.Listener>()
object LinearReplayListenerFactory : LinearListenerFactory<LinearFeedImplParams<ReplayCoverParams>, LinearReplayView.Listener>()
object LinearVideoListenerFactory : LinearListenerFactory<LinearFeedImplParams<VideoCoverParams>, LinearVideoView.Listener>()
object LinearImageListenerFactory : LinearListenerFactory<LinearFeedImplParams<ImageCoverParams>, LinearImageView.Listener>()
object LinearWebListenerFactory : LinearListenerFactory<LinearFeedImplParams<WebCoverParams>, LinearWebDynamicView.Listener>()
object LinearDeleteListenerFactory : LinearListenerFactory<LinearFeedImplParams<DeleteCoverParams>, LinearOriginDeleteView.Listener>()
/**
 * Unlike the others, this one takes ReplayCollectionParams directly instead of wrapped in
 * LinearFeedImplParams.
 */
object LinearReplayCollectionFactory : LinearListenerFactory<ReplayCollectionParams, LinearReplayCollectionView.Listener>()
object LinearVoteFactory : LinearListenerFactory<LinearFeedImplParams<VoteCoverParams>, LinearVoteView.Listener>()
object LinearTextFactory : LinearListenerFactory<LinearFeedImplParams<TextCoverParams>, LinearTextView.Listener>()
object LinearVoiceFactory : LinearListenerFactory<LinearFeedImplParams<VoiceCoverParams>, LinearVoiceView.Listener>()
