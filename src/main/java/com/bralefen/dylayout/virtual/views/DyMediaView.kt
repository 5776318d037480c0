package com.bralefen.dylayout.virtual.views

import android.content.Context
import com.bralefen.dylayout.render.DyBaseRenderView
import com.bralefen.dylayout.render.DyMediaRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.live.layout.bean.FpsInfo
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A media seat node ("type": "media"). Its "prop.media" names the seat ("id"), the seat index
 * ("type") and the member shown there ("uid"); "prop.stream" is the stream size and rate the seat
 * asks for. Its children hold the member's video ("type": "video") and audio ("type": "audio")
 * views. A change of the seat id marks the node so its render view registers the seat again.
 */
class DyMediaView(dyContext: DyContext, json: JSONObject, parent: DyView?) : DyView(dyContext, json, parent) {

    private val mediaChanged = AtomicBoolean(false)
    private var mediaId: String = ""
    private var mediaType = 0
    private var uid: String? = null
    private var streamConfig: FpsInfo? = null

    init {
        applyMedia(json.optJSONObject("prop"))
    }

    override fun applyProp(prop: JSONObject?) {
        super.applyProp(prop)
        applyMedia(prop)
    }

    // Runs from the superclass init too, before this class's fields are set: it only reads prop then.
    private fun applyMedia(prop: JSONObject?) {
        @Suppress("SENSELESS_COMPARISON")
        if (prop == null || mediaChanged == null) {
            return
        }
        prop.optJSONObject("media")?.let {
            val id = it.optString("id")
            if (id != mediaId) {
                mediaId = id
                mediaChanged.set(true)
            }
            mediaType = it.optInt("type", mediaType)
            uid = it.optString("uid").ifEmpty { null }
        }
        prop.optJSONObject("stream")?.let { streamConfig = FpsInfo(it) }
    }

    fun getMediaChanged(): AtomicBoolean = mediaChanged

    fun getMediaId(): String = mediaId

    fun getMediaType(): Int = mediaType

    fun getUid(): String? = uid

    fun getStreamConfig(): FpsInfo? = streamConfig

    fun getAudioView(): DyAudioView? = getChildren().firstOrNull { it is DyAudioView } as? DyAudioView

    fun getVideoView(): DyBaseView? = getChildren().firstOrNull { it.type == "video" }

    override fun createRender(context: Context): DyBaseRenderView<*>? {
        return DyMediaRenderView(getDyContext(), this, getParent())
    }
}
