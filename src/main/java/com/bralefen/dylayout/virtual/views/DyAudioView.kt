package com.bralefen.dylayout.virtual.views

import android.view.View
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

/**
 * The audio face of a media seat ("type": "audio"): shown instead of the video when the member
 * is on audio only. Its "audio_anim" child is the speaking animation.
 */
class DyAudioView(dyContext: DyContext, json: JSONObject, parent: DyView?) : DyView(dyContext, json, parent) {

    fun getAudioAnimView(): DyAudioAnimView? = getChildren().firstOrNull { it is DyAudioAnimView } as? DyAudioAnimView
}

/** The speaking animation of an audio seat ("type": "audio_anim"): shown only while the member's audio is open. */
class DyAudioAnimView(dyContext: DyContext, json: JSONObject, parent: DyView?) : DyView(dyContext, json, parent) {

    fun setAudioOpen(open: Boolean) {
        setVisibility(if (open) View.VISIBLE else View.GONE)
    }
}
