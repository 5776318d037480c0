package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.feed.VoiceAnchorFeed
import com.bralefen.bean.feed.VoiceAnchorUser
import com.bralefen.utils.DisplayUtils
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R

/**
 * The voice anchors recommended in the followed party rooms' list: the row's title, then each
 * anchor with its avatar and voice line. A tap on an anchor opens the anchor's room (the
 * listener); the anchor's play button plays the anchor's recorded voice, one at a time.
 */
class VoiceAnchorView(context: Context) : LinearLayout(context) {

    interface Listener {
        fun onVoiceAnchorClick(liveid: String?, v: View)
    }

    private var listener: Listener? = null
    private val titleView = TextView(context)
    private val anchorsView = LinearLayout(context)
    private var player: MediaPlayer? = null
    private var playingButton: TextView? = null

    init {
        orientation = VERTICAL
        val pad = DisplayUtils.dip2px(12f)
        setPadding(pad, pad, pad, pad)
        titleView.setTextColor(Color.parseColor("#FF333333"))
        addView(titleView)
        anchorsView.orientation = VERTICAL
        addView(anchorsView)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun bind(feed: VoiceAnchorFeed) {
        pause()
        titleView.text = feed.name
        anchorsView.removeAllViews()
        for (user in feed.recommends ?: emptyList()) {
            anchorsView.addView(anchorRow(user))
        }
    }

    private fun anchorRow(user: VoiceAnchorUser): View {
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, DisplayUtils.dip2px(6f), 0, 0)
        val size = DisplayUtils.dip2px(40f)
        val avatar = SimpleDraweeView(context)
        row.addView(avatar, LayoutParams(size, size))
        FrescoImageLoader.getInstance().loadImage(avatar, user.avatar, "user_avatar")
        val line = TextView(context)
        line.text = user.record_content
        line.setTextColor(Color.parseColor("#FF666666"))
        line.setPadding(DisplayUtils.dip2px(8f), 0, DisplayUtils.dip2px(8f), 0)
        row.addView(line, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val play = TextView(context)
        play.id = R.id.watch_voice_anchor_play
        play.text = context.getString(R.string.watch_voice_anchor_play)
        play.setTextColor(Color.WHITE)
        play.setBackgroundColor(Color.parseColor("#FFFF4F8B"))
        play.setPadding(DisplayUtils.dip2px(10f), DisplayUtils.dip2px(4f), DisplayUtils.dip2px(10f), DisplayUtils.dip2px(4f))
        play.visibility = if (TextUtils.isEmpty(user.record_url)) View.GONE else View.VISIBLE
        play.setOnClickListener { toggle(play, user.record_url) }
        row.addView(play)
        row.setOnClickListener { listener?.onVoiceAnchorClick(user.liveid, it) }
        return row
    }

    private fun toggle(button: TextView, url: String?) {
        val wasPlaying = playingButton === button
        pause()
        if (wasPlaying || TextUtils.isEmpty(url)) {
            return
        }
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(url)
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.setOnCompletionListener { pause() }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            mediaPlayer.release()
            return
        }
        player = mediaPlayer
        playingButton = button
        button.text = context.getString(R.string.watch_voice_anchor_stop)
    }

    /** The voice that plays stops. */
    fun pause() {
        player?.release()
        player = null
        playingButton?.text = context.getString(R.string.watch_voice_anchor_play)
        playingButton = null
    }

    override fun onDetachedFromWindow() {
        pause()
        super.onDetachedFromWindow()
    }
}
