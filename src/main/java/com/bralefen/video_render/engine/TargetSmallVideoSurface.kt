/*
 * Binds this target to the renderer's local surface and, when reordering, raises each widget
 * marked as on top above that surface, logging every widget's orders first.
 */
package com.bralefen.video_render.engine

import com.bralefen.utils.LivingLog
import com.bribenor.BaseSurface

open class TargetSmallVideoSurface: TargetBaseSurface() {

    private val tag = "TargetLocalSurface"

    override fun getLocalSurface(): BaseSurface?{
        return VideoRenderEngine.mBaseGlRenderer.localBaseSurface
    }

    override fun processZorder(){
        LivingLog.logInfo(tag,"processZorder------------")
        val list = mWidgets
        for (w in list){
            LivingLog.logInfo(tag,"processZorder zoder="+w.getZOrder()+" sub="+w.getSubZOrder()+" "+w)
            if(w.isOnTop()){
                // Widgets not marked on top keep their place, and a widget whose surface is null
                // is skipped by the safe call.
                w.surface?.setZOrderAtTheTopOfTarget(VideoRenderEngine.mBaseGlRenderer.localBaseSurface )
            }
        }
    }

}
