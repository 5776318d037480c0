/*
 * onCreate picks one of three paths from the extras: bind a parcelled feed that already has an
 * m3u8, fetch the feed by id through GetFeedInfoService, or show not found. bindReplay turns a
 * feed's replay_status into either a state message or playback. showState is the one place that
 * swaps the player for a message, and it stops playback first. The lifecycle methods pause,
 * restart and stop the VideoView only as far as it is showing, and the companion's start and
 * launch build the intent for each way of opening and share open to start it from any Context.
 */
package com.bralefen.replay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.bean.feed.ReplayFeed
import com.bralefen.feeds.GetFeedInfoService
import com.ixvavan.kuaiya.R

/**
 * Plays the recording of a finished live (its m3u8). Opened with the replay feed itself, or with
 * only its relateid ("replayid"), in which case the feed is fetched first. A replay that is still
 * being made, failed or was deleted shows that state instead of a player.
 */
class ReplayActivity : BaseFragmentActivity() {

    private var videoView: VideoView? = null
    private var titleView: TextView? = null
    private var stateView: TextView? = null
    /** Where the replay was opened from, for the statistics of the page. */
    var from: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay)
        videoView = findViewById(R.id.replay_video)
        titleView = findViewById(R.id.replay_title)
        stateView = findViewById(R.id.replay_state)
        findViewById<View>(R.id.replay_back).setOnClickListener { finish() }

        from = intent.getStringExtra(EXTRA_FROM)
        val feed: ReplayFeed? = intent.getParcelableExtra(EXTRA_FEED)
        // The explicit id wins, and otherwise the parcelled feed's relateid is used; start puts
        // both, so a feed whose m3u8 is empty can still be fetched again.
        val replayId = intent.getStringExtra(EXTRA_REPLAY_ID) ?: feed?.relateid
        if (feed != null && !TextUtils.isEmpty(feed.m3u8)) {
            bindReplay(feed)
        } else if (!TextUtils.isEmpty(replayId)) {
            // isEmpty is true for null, so replayId is non-null here and !! cannot throw.
            loadReplay(replayId!!)
        } else {
            showState(R.string.replay_not_found)
        }
    }

    private fun loadReplay(replayId: String) {
        showState(R.string.replay_loading)
        // The callback can come after the user has left, so each branch checks destroyed before
        // touching the views. Only the branch that receives a feed can play, and only when that
        // feed is a ReplayFeed; the other branch and any other feed type show not found.
        GetFeedInfoService.instance.execute(GetFeedInfoService.Param(replayId)) { result ->
            result.fold({
                if (!destroyed) showState(R.string.replay_not_found)
            }, { feed ->
                if (!destroyed) {
                    if (feed is ReplayFeed) bindReplay(feed) else showState(R.string.replay_not_found)
                }
            })
        }
    }

    private fun bindReplay(feed: ReplayFeed) {
        // The author's verified name is preferred; the feed title is used when the author or that
        // name is null.
        titleView?.text = feed.author?.getVerifiedName() ?: feed.title
        when (feed.replay_status) {
            ReplayFeed.REPLAY_STATUS_PREPARING -> showState(R.string.replay_preparing)
            ReplayFeed.REPLAY_STATUS_FAILED -> showState(R.string.replay_failed)
            ReplayFeed.REPLAY_STATUS_DELETE -> showState(R.string.replay_deleted)
            else -> {
                if (TextUtils.isEmpty(feed.m3u8)) {
                    showState(R.string.replay_not_found)
                    return
                }
                stateView?.visibility = View.GONE
                videoView?.visibility = View.VISIBLE
                videoView?.setVideoPath(feed.m3u8)
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the page shows the failed state instead.
                videoView?.setOnErrorListener { _, _, _ ->
                    showState(R.string.replay_failed)
                    true
                }
                videoView?.start()
            }
        }
    }

    private fun showState(textId: Int) {
        // Stopping first means that switching to a message also ends any playback started by
        // bindReplay.
        videoView?.stopPlayback()
        videoView?.visibility = View.GONE
        stateView?.visibility = View.VISIBLE
        stateView?.setText(textId)
    }

    override fun onPause() {
        super.onPause()
        videoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Only a visible player restarts; showState hides it, so a page showing a state message
        // stays still after resume.
        if (videoView?.visibility == View.VISIBLE) {
            videoView?.start()
        }
    }

    override fun onDestroy() {
        // Releases the player before the activity goes away.
        videoView?.stopPlayback()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FEED = "replay_feed"
        const val EXTRA_REPLAY_ID = "replayid"
        const val EXTRA_FROM = "from"

        @JvmStatic
        fun start(context: Context?, feed: ReplayFeed?, from: String?) {
            // A null feed opens nothing, since there is then no id to fall back to.
            if (context == null || feed == null) {
                return
            }
            val intent = Intent(context, ReplayActivity::class.java)
            intent.putExtra(EXTRA_FEED, feed)
            // relateid is carried too, so onCreate can fetch the feed when the parcelled one has
            // no m3u8.
            intent.putExtra(EXTRA_REPLAY_ID, feed.relateid)
            intent.putExtra(EXTRA_FROM, from)
            open(context, intent)
        }

        @JvmStatic
        fun launch(context: Context?, replayId: String?, from: String?) {
            if (context == null || TextUtils.isEmpty(replayId)) {
                return
            }
            val intent = Intent(context, ReplayActivity::class.java)
            intent.putExtra(EXTRA_REPLAY_ID, replayId)
            intent.putExtra(EXTRA_FROM, from)
            open(context, intent)
        }

        private fun open(context: Context, intent: Intent) {
            // Starting an activity from a non-Activity context, such as an application context,
            // needs a new task.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
