/*
 * Shows a small live-stream window whose content, mute state and cover are driven by
 * LiveWindowViewModel: observers set up in onCreate show or hide the player, update the mute icon
 * and player, fade the cover, and open live feeds through InjectHelper.hotInterface. Views are
 * looked up in onViewCreated and the click handlers there route back to the view model.
 * refreshPlayback and refreshLiveVisible decide whether the stream may play and publish that
 * visibility through LiveWindowVisible. Both run on every view lifecycle event, on
 * setUserVisibleHint and on onHiddenChanged, so any of these changes re-evaluates playback.
 */
package com.bralefen.home.channels.hot.livewindow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseFragment
import com.bralefen.home.R
import com.bralefen.home.channels.hot.InjectHelper
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.mvvm.EventObserver
import com.bralefen.play.BralefenPlayView
import com.bralefen.play.SimplePlayStateListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.LivingLog

class LiveWindowFragment : BaseFragment() {

    /**
     * Receives every event of the view lifecycle, not only resume, so events such as ON_PAUSE or
     * ON_DESTROY also re-run the checks and stop playback once the view leaves RESUMED.
     */
    inner class LifeCycleObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                // On resume the host can ask for the window to be cleared; clearing goes through
                // the view model, whose null value reaches hidePlayer via the observer in
                // onCreate.
                if (InjectHelper.hotInterface?.shouldClearLiveWindow() == true) {
                    viewModel.clearLiveWindow()
                }
            }
            refreshPlayback()
            refreshLiveVisible()
        }
    }

    /**
     * Lazy, so the factory, which needs the activity, is only built on first access in onCreate,
     * after the fragment is attached.
     */
    val viewModel: LiveWindowViewModel by lazy {
        ViewModelProvider(
            this,
            LiveWindowModelFactory(this)
        ).get(LiveWindowViewModel::class.java)
    }

    private var windowContainer: ViewGroup? = null
    var playView: BralefenPlayView? = null
        private set
    var coverImage: SimpleDraweeView? = null
        private set
    private var backgroundImage: SimpleDraweeView? = null
    private var muteIcon: ImageView? = null
    var fadeAnimator: ViewPropertyAnimator? = null

    /**
     * Mirrors the last onHiddenChanged value and is one of the conditions for playback.
     */
    private var hidden = false

    /**
     * Stops the stream, clears its state and hides the whole container, including cover and
     * background.
     */
    private fun hidePlayer() {
        playView?.release()
        playView?.clearPlayState()
        windowContainer?.visibility = View.GONE
    }

    private fun updateMuteIcon(mute: Boolean) {
        muteIcon?.setImageResource(
            if (mute) {
                R.drawable.b
            } else {
                R.drawable.a
            }
        )
    }

    private fun refreshPlayback() {
        // Without a view there is no view lifecycle to follow, so nothing is done until one exists.
        if (!isAdded) return
        val lifecycle = viewLifecycleOwnerLiveData.value?.lifecycle ?: return
        val hasUrl = !playView?.playUrl.isNullOrEmpty()
        val isPlaying = playView?.isPlaying ?: false
        // All four conditions must hold: for example a visible hint, a RESUMED view and a
        // non-empty URL still give false when the fragment is hidden, so the player is muted and
        // released.
        val canPlay = userVisibleHint && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && hasUrl && !hidden
        LivingLog.logInfo(
            "LiveWindowFragment",
            "playing:$isPlaying,canPlay:$canPlay,userVisibleHint:$userVisibleHint,isHidden:$hidden"
        )
        if (canPlay) {
            if (!isPlaying) {
                playView?.startPlayback()
            }
        } else {
            // Muting goes through the view model, so its muted observer updates both the icon and
            // the player.
            viewModel.setMute(true)
            playView?.release()
        }
    }

    private fun refreshLiveVisible() {
        // Because RESUMED is the highest state, the equality check matches the isAtLeast(RESUMED)
        // test in refreshPlayback; postValue delivers on the main thread later, and posts made
        // before delivery collapse to the last value.
        LiveWindowVisible.liveData.postValue(
            isAdded
                    && viewLifecycleOwnerLiveData.value?.lifecycle?.currentState == Lifecycle.State.RESUMED
                    && userVisibleHint
                    && !hidden
        )
    }

    fun showLiveWindow(liveWindow: LiveWindow) {
        // Does nothing until onViewCreated has set playView.
        playView?.let {
            // Any stream already playing is released before the new source is set.
            if (it.isPlaying) {
                it.release()
            }
            val imageLoader = FrescoImageLoader.getInstance()
            windowContainer?.visibility = View.VISIBLE
            imageLoader.loadImage(coverImage, liveWindow.loading, "guajian")
            // The background image is shown only when a banner URL is present.
            if (liveWindow.banner.isEmpty()) {
                backgroundImage?.visibility = View.GONE
            } else {
                backgroundImage?.visibility = View.VISIBLE
                imageLoader.loadImage(backgroundImage, liveWindow.banner, "guajian")
            }
            it.setDataSource(liveWindow.sn, liveWindow.usign)
            // Starts playback directly, without the checks in refreshPlayback.
            it.startPlayback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.liveWindowLiveData.observe(this) {
            // A null live window means there is nothing to show, so the player is torn down.
            if (it == null) {
                hidePlayer()
            } else {
                showLiveWindow(it)
            }
        }
        viewModel.muted.observe(this) {
            updateMuteIcon(it)
            playView?.setMute(it)
        }
        viewModel.coverVisible.observe(this) { visible ->
            coverImage?.run {
                if (visible) {
                    // Cancelling first keeps a running fade from overriding the alpha just
                    // restored.
                    fadeAnimator?.cancel()
                    alpha = 1f
                } else {
                    fadeAnimator?.cancel()
                    // Hiding the cover fades it to transparent over 500 ms instead of removing it.
                    fadeAnimator = animate().alpha(0f).setDuration(500).apply {
                        start()
                    }
                }
            }
        }
        viewModel.feedWrapper.observe(this, EventObserver {
            // Feeds are opened only when a host hotInterface is set; otherwise the event is
            // dropped.
            InjectHelper.hotInterface?.run {
                openLiveFeeds(
                    requireContext(),
                    it.firstFeed,
                    it.feeds,
                    it.params,
                    it.more,
                    it.liveWindow
                )
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Attached to the view lifecycle owner, so each newly created view gets its own observer.
        viewLifecycleOwner.lifecycle.addObserver(LifeCycleObserver())
        return inflater.inflate(R.layout.a, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.x).setOnClickListener {
            viewModel.notifyOutWindowClicked()
        }
        view.findViewById<View>(R.id.A).setOnClickListener {
            viewModel.toggleMute()
        }
        windowContainer = view.findViewById(R.id.y)
        coverImage = view.findViewById(R.id.z)
        backgroundImage = view.findViewById(R.id.w)
        muteIcon = view.findViewById<ImageView>(R.id.A).apply {
            setOnClickListener {
                viewModel.toggleMute()
            }
        }
        playView = view.findViewById<BralefenPlayView>(R.id.B).apply {
            setPreviewDuration(0)
            setOnClickListener {
                EventAgentWrapper.onEvent(it.context, "home_dance_live_click")
                viewModel.onLiveClick()
            }
            setOnPlayStateListener(object : SimplePlayStateListener() {
                // The cover stays up until the first video frame, then the view model starts its
                // fade.
                override fun onFirstFrame() {
                    super.onFirstFrame()
                    viewModel.hideCover()
                }
            })
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A change in the visibility hint re-evaluates playback and published visibility.
        refreshPlayback()
        refreshLiveVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Stored before refreshing, since both checks read this field.
        this.hidden = hidden
        refreshPlayback()
        refreshLiveVisible()
    }

    companion object {
        @JvmStatic
        fun newInstance() = LiveWindowFragment()
    }
}
