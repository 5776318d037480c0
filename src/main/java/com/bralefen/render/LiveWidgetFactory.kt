/*
 * Hands out render widgets for a live item. It reuses the widget that VideoRenderEngine already
 * holds under the item's uid and refreshes it with the new info, or builds a new one. Camera items
 * go through getCameraWidget, which also binds the activity and the display rotation.
 * getLiveWidget first copies the shared disableAudio flag into the item and refuses to build
 * camera items.
 */
package com.bralefen.render

import android.app.Activity
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import com.bralefen.video_render.widget.LiveWidget

object LiveWidgetFactory {

    /** The factory as Java callers reach it. */
    @JvmField
    val instance: LiveWidgetFactory = this

    var disableAudio = false

    fun isAudioDisabled(): Boolean = disableAudio

    fun getCameraWidget(isFrontCamera: Boolean,renderItemInfo: RenderItemInfo, id: Int, activity: Activity): LiveCameraEffectWidget {
        var queryWidget = VideoRenderEngine.findWidget(renderItemInfo.uid)
        // A widget found under the uid that is not a camera widget is passed over, and a new
        // camera widget is built instead.
        return if (queryWidget != null && queryWidget is LiveCameraEffectWidget) {
            LivingLog.logInfo("LiveWidgetFactory", "getLiveWidget exist.")
            queryWidget.updateLive(renderItemInfo)
            queryWidget.attachActivity(activity)
            queryWidget.updateCameraRotation(isFrontCamera, activity.windowManager.defaultDisplay.rotation)
            queryWidget
        } else {
            val outputWidget = LiveCameraEffectWidget(isFrontCamera, renderItemInfo, true, true, id)
            queryWidget = outputWidget
            queryWidget.attachActivity(activity)
            queryWidget
        }
    }

    fun findCameraWidget(uid: String): LiveCameraEffectWidget? {
        val queryWidget = VideoRenderEngine.findWidget(uid)
        return if (queryWidget != null && queryWidget is LiveCameraEffectWidget) {
            queryWidget
        } else {
            null
        }
    }

    fun getLiveWidget(renderItemInfo: RenderItemInfo, id: Int): LiveWidget {
        // Set before the lookup, so reused and new widgets both get the current flag.
        renderItemInfo.disableAudio = disableAudio
        val queryWidget = VideoRenderEngine.findWidget(renderItemInfo.uid)
        return if (queryWidget != null) {
            LivingLog.logInfo("LiveWidgetFactory", "getLiveWidget exist.")
            queryWidget.updateLive(renderItemInfo)
            queryWidget.updateId(id)
            return queryWidget
        } else {
            // Only reached when nothing is registered under the uid; an existing widget is
            // returned even for a camera item.
            if (renderItemInfo.isCamera()) {
                throw NoSuchFieldError("camera use LiveWidgetFactory.getCameraWidget")
            }
            LiveWidget(renderItemInfo, true, false, id)
        }
    }
}
