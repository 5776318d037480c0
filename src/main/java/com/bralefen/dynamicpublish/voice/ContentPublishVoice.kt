/*
 * Shows a publish card that pairs one recorded voice clip with a picture grid, and turns them into
 * a voice post. The host passes the clip in through setVoicePath and setVoiceDuration, which keep
 * the values in fields so that initViews can apply them once the card's views exist. The delete
 * button notifies the Listener, stops playback and hands any chosen pictures back as an Intent.
 * buildPublishData packs the clip, the pictures, the caller's fields and the current Location into
 * a VoicePublishData and queues a VoicePublicTask with DynamicPublishManager.
 */
package com.bralefen.dynamicpublish.voice

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.rallavel.lib.asocial.share.ShareManager
import com.bralefen.dynamicpublish.ContentPublishPicture
import com.bralefen.dynamicpublish.DynamicPublishManager
import com.bralefen.dynamicpublish.R
import com.bralefen.dynamicpublish.bean.TextPublishData
import com.bralefen.dynamicpublish.bean.VoicePublishData
import com.bralefen.dynamicpublish.task.VoicePublicTask
import com.bralefen.env.AppEnvLite
import com.bralefen.location.Location
import com.bralefen.network.HttpConstant
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.voice.DynamicVoiceView

class ContentPublishVoice : ContentPublishPicture() {
    /**
     * Null until initViews runs, so every call on it uses ?. and does nothing before then.
     */
    private var voiceView: DynamicVoiceView? = null
    /**
     * Holds the four card views added in initViews, so clearViews can remove exactly those from
     * the shared root layout.
     */
    private val voiceViews = mutableListOf<View>()
    private var listener: Listener? = null
    private var voicePath: String? = ""
    private var duration: Long = 0

    fun getListener(): Listener? = listener

    fun pauseVoice() {
        voiceView?.stopPlayback()
    }

    fun stopVoice() {
        voiceView?.stopAndReset()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * The path is stored even when the view is missing, so a path set before initViews still
     * reaches the view at the end of initViews.
     */
    fun setVoicePath(voicePath: String?) {
        this.voicePath = voicePath
        voiceView?.setFilePath(voicePath)
    }

    /**
     * Follows the same pattern as setVoicePath: the field keeps the duration for initViews and
     * buildPublishData.
     */
    fun setVoiceDuration(duration: Long) {
        this.duration = duration
        voiceView?.setProcessTime(duration)
        voiceView?.showProcessTime(duration)
    }

    override fun getLayoutId(): Int = R.layout.content_publish_voice

    override fun initViews(ctx: Context, itemView: View) {
        // The add view must be set before the grid is set up, because setup receives it through
        // getAddView().
        setAddView(itemView.findViewById(R.id.content_voice_add))
        getPicGrid().setup(ctx, getRootLayout(), getAddView())
        getAddView()?.setOnClickListener { onAddViewClick() }
        val dynamicVoiceView = itemView.findViewById<DynamicVoiceView>(R.id.content_voice_view)
        voiceView = dynamicVoiceView
        voiceView?.setOnClickListener { voiceView?.togglePlay() }
        val deleteView = itemView.findViewById<ImageView>(R.id.content_voice_delete)
        // On delete, the listener is told first and playback stops next. Any pictures are then
        // handed back, and the grid's picture list is emptied whether or not an intent was sent.
        deleteView?.setOnClickListener {
            listener?.onDeleteVoice()
            pauseVoice()
            // Pictures still selected in the grid are handed back through the listener
            if (!getPicGrid().getPictures().isEmpty()) {
                val intent = Intent()
                updatePublishPictures(getPicGrid().getPictures())
                val publish = ArrayList<Parcelable>()
                publish.addAll(getPublishPictures())
                intent.putExtra("from_type", "from_album")
                intent.putExtra("selected_buckets", getSelectedBuckets())
                intent.putExtra("selected_bucket_position", getSelectedBucketPosition())
                intent.putParcelableArrayListExtra("pending_publish", publish)
                listener?.onPublishIntent(intent)
            }
            getPicGrid().getPictures().clear()
        }
        // The !! calls require both views to be present in the layout.
        voiceViews.add(getAddView()!!)
        voiceViews.add(itemView.findViewById(R.id.content_voice_bg))
        voiceViews.add(voiceView!!)
        voiceViews.add(deleteView)
        // Applies values stored by setters that were called before the view existed.
        voiceView?.setProcessTime(duration)
        voiceView?.showProcessTime(duration)
        voiceView?.setFilePath(voicePath)
    }

    override fun clearViews() {
        // The voice card views live in the shared root layout, so they are removed one by one
        voiceViews.forEach {
            getRootLayout()?.removeView(it)
        }
        voiceViews.clear()
        getPicGrid().clear()
    }

    /**
     * Each call records a statistics event and queues a new task, so two calls queue two
     * publishes. The returned object is the same one handed to the task.
     */
    override fun buildPublishData(title: String?,
                                  tagList: ArrayList<String>,
                                  groupList: ArrayList<String>,
                                  extra: String?,
                                  channel: ShareManager.ShareChannel?,
                                  isSaveInWeichat: Boolean,
                                  isTopIndex: Boolean): TextPublishData? {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "yuyindongtai_fabu")

        // Refreshes the publish pictures from the grid before getPublishPictures is read below.
        updatePublishPictures(getPicGrid().getPictures())
        val textData = VoicePublishData()
        textData.voiceUrl = voicePath
        textData.voiceDuration = duration
        textData.photos = getPublishPictures()
        textData.title = title
        textData.imageList = tagList
        textData.tagList = groupList
        textData.channel = channel
        textData.extra = extra
        textData.isTop = isTopIndex
        // The subtitle holds "latitude,longitude": for example, 31.2 and 121.5 give "31.2,121.5".
        textData.subtitle = Location.getLatitude().toString() + "," + Location.getLongitude()
        textData.location = Location.getProvince()
        textData.tag = Location.getCity()
        textData.linkUrl = Location.getAddress()
        // Any non-empty extra marks the post anonymous, while a null extra leaves it public.
        textData.isAnonymous = !TextUtils.isEmpty(extra)
        val request = VoicePublicTask(textData)
        request.setSaveInWeichat(isSaveInWeichat)
        DynamicPublishManager.getInstance().addTask(request)

        return textData
    }

    /**
     * The content is ignored, so a voice post can be published even with an empty title.
     */
    override fun canPublish(content: String?): Boolean = true

    interface Listener {
        fun onPublishIntent(intent: Intent)
        fun onDeleteVoice()
    }

    companion object {
        fun buildShareUrl(liveid: String, authorId: String, userId: String): String {
            return "https://" + HttpConstant.HOST + "/l/index?liveid=" + liveid + "&author=" + authorId + "&userid=" + userId
        }
    }
}
