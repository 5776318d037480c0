/*
 * Shows one award as an icon with a "title x count" caption inside a RelativeLayout. Each
 * constructor inflates the same layout and looks up the icon and title views. bindAward then
 * colours and fills them, so it runs only after construction and can be called again to rebind a
 * reused view.
 */
package com.bralefen.mytask.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.mytask.bean.NewMissionBean
import com.ixvavan.kuaiya.R
import com.libra.Color

class AwardView : RelativeLayout {
    private var iconView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var imageLoader: FrescoImageLoader? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gz, this)
        iconView = findViewById(R.id.jv)
        titleView = findViewById(R.id.e2e)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gz, this)
        iconView = findViewById(R.id.jv)
        titleView = findViewById(R.id.e2e)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.gz, this)
        iconView = findViewById(R.id.jv)
        titleView = findViewById(R.id.e2e)
    }

    @SuppressLint("SetTextI18n")
    fun bindAward(awardItem: NewMissionBean.AwardItem, isBlack: Boolean) {
        // The colour is set on every bind, in both branches, so a reused view never keeps the
        // previous call's colour.
        if (isBlack) {
            titleView?.setTextColor(Color.parseColor("#BFFFE596"))
        } else {
            titleView?.setTextColor(Color.parseColor("#999999"))
        }
        // Title and count are joined by a bare "x", e.g. title "Coin" with num 5 shows "Coinx5".
        titleView?.text = "${awardItem.title}x${awardItem.num}"
        // The loader singleton is fetched on the first bind and kept for later binds.
        if (imageLoader == null) {
            imageLoader = FrescoImageLoader.getInstance()
        }
        imageLoader?.loadImage(iconView, awardItem.icon, "task")
    }
}
