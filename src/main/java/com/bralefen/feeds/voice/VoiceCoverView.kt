/*
 * Extends the image cover with a voice player view. bindFeed reads the first voice entry of the
 * feed's VoiceFeed to set the duration and play animation. It also shows the photo area only when
 * images exist and makes a click request the related feed over HTTP. bindClickListeners separately
 * sends play-view taps and cover taps to listener. LinearVoiceView calls bindFeed before
 * bindClickListeners on each bind. Assigning listener also updates the base class's listener, so
 * both layers report to the same object.
 */
package com.bralefen.feeds.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.Image
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.bean.feed.VoiceInfo
import com.bralefen.feeds.R
import com.bralefen.feeds.image.ImageCoverView
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.voice.DynamicVoiceView
import com.lidroid.xutils.BaseBean

class VoiceCoverView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : ImageCoverView(context, attrs, defStyleAttr) {
    private var voiceView: DynamicVoiceView? = null
    var listener: VoicePlayViewListener? = null
        set(value) {
            field = value
            super.setListener(value)
        }

    interface VoicePlayViewListener : Listener {
        fun onPlayClicked(feed: BaseFocusFeed,footer: View?)
        fun onCoverClicked(feed: BaseFocusFeed, view: View)
    }

    override fun getLayoutId() = R.layout.voice_cover_view

    override fun bindView(context: Context?, view: View) {
        super.bindView(context, view)

        // voiceView is looked up after the base class has bound the shared layout.
        voiceView = findViewById(R.id.dynamic_voice_view)
    }

    fun bindFeed(feed: BaseFocusFeed?){
        feed?:return
        // bindFeed requires realFeed to be a VoiceFeed, because any other value makes this cast
        // throw.
        val realFeed = feed.realFeed as VoiceFeed

        val voiceList: List<VoiceInfo>? = realFeed.voiceList
        // A feed without voice entries (the list is then null) has no entry to show.
        val voiceInfo: VoiceInfo? = voiceList?.firstOrNull()

        // With no voice entry, both the process time and the shown duration fall back to 0.
        voiceView?.setProcessTime(voiceInfo?.duration ?: 0L)
        voiceView?.showProcessTime(voiceInfo?.showDuration ?: 0L)

        val realImageList: MutableList<Image>? = realFeed.imageList
        // An empty or null image list hides the photo area instead of binding an empty gallery.
        if (realImageList != null && realImageList.size > 0) {
            photoContents.visibility = View.VISIBLE
            setFeedWithImages(feed, realFeed.imageList)
        } else {
            photoContents.visibility = View.GONE
        }

        if(voiceInfo?.isPlaying == true){
            // only start when not already animating
            if(voiceView?.isAnimating() != true)voiceView?.post{
                voiceView?.startAnimation()
            }
        } else {
            // Every bind of a non-playing entry resets the view, so a recycled card does not keep
            // a previous animation.
            voiceView?.post{
                voiceView?.resetView()
            }
        }

        setClickListener{
            requestRelatedFeed(realFeed.relateid)
        }
    }

    fun bindClickListeners(feed: BaseFocusFeed?,footerView:View?){
        feed?:return
        voiceView?.setOnClickListener {
            listener?.onPlayClicked(feed,footerView)
        }
        this.setOnClickListener { view ->
            listener?.onCoverClicked(feed,view)
        }
    }

    @JvmName("requestRelatedVoiceFeed")
    private fun requestRelatedFeed(relateid: String): HttpTask {
        // Builds a GET request carrying relateid and sends it through HttpClient. The caller in
        // setClickListener ignores the returned task.
        val modelRequest: HttpRequest<*> = ModelRequest<BaseBean>(HttpConstant.FEED.RELATE_FEED)
        modelRequest.addGetParameter("relateid", relateid)
        return HttpClient.send(modelRequest)
    }
}
