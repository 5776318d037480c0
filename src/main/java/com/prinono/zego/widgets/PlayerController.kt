/*
 * Attaches and detaches a LinkVideoView's playback render widget. createWidget builds a widget
 * from the view's slave link and adds it to the render engine's screen. releaseWidget removes it
 * from the engine and clears the view's liveWidget, the same field that CameraController fills.
 */
package com.prinono.zego.widgets

import com.bralefen.env.WidgetZorder
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.VideoRenderEngine

/**
 * 管理播放画面的挂载与释放
 */
class PlayerController(private val linkVideoView: LinkVideoView) {

    fun releaseWidget(){
        linkVideoView.liveWidget?:return
        // Removal goes through the engine before the field is cleared, so the engine no longer
        // holds the widget.
        VideoRenderEngine.instance.removeWidget(linkVideoView.liveWidget, true)
        linkVideoView.liveWidget = null
    }

    fun createWidget(){
        val slaveLinkItem = linkVideoView.slaveLink ?: return
        val tempSn = if (slaveLinkItem.relay != null && slaveLinkItem.relay.usign != null) slaveLinkItem.relay.usign else null
        // Both flags are false, unlike the camera path. A null render item ends creation here.
        val realtimeInfo = linkVideoView.controlListener.createRenderItem(slaveLinkItem.sn, tempSn, slaveLinkItem.guest.getUid(), false, false)
        realtimeInfo?: return
        // The surface is checked after the render item, so an item can be built and then left
        // unused.
        val surface = linkVideoView.screenSurface ?: return
        linkVideoView.liveWidget = LiveWidgetFactory.instance.getLiveWidget(realtimeInfo, WidgetZorder.normal_video.ordinal + linkVideoView.renderPos)
        linkVideoView.liveWidget?.listener = linkVideoView.liveWidgetListener
        linkVideoView.liveWidget?.let {
            VideoRenderEngine.instance.addWidgetToScreen(it, surface, linkVideoView.visibleRect, DisplayMode.CLIP)
        }
    }
}
