/*
 * Inflates a layout holding an avatar image and loads a user's avatar URL into it through Fresco.
 * ProomSeatVideoView places it over a seat's video as a loading cover.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R

class ProomSeatVideoLoadingView constructor(context: Context) : RelativeLayout(context) {

    private var avatarView:SimpleDraweeView
    init{
        val root = View.inflate(context,R.layout.aev,this)
        avatarView =  root.findViewById(R.id.b2b)
    }
    //显示用户头像
    fun loadAvatar(url :String?){
        FrescoImageLoader.getInstance().loadImage(avatarView, url,"proom")
    }
}
