/*
 * Shows the cover image and slogan of a WebDynamicFeed and, when tapped, reports the click and
 * opens the feed's H5 page. initView installs the click handler and sizes the image from the
 * screen width; setFeed stores the feed the handler reads at tap time, so a tap before setFeed or
 * with a null realFeed does nothing.
 */
package com.bralefen.feeds.web

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.WebDynamicFeed
import com.bralefen.feeds.R
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.lidroid.xutils.BaseBean

class WebDynamicCoverView : RelativeLayout {

    private lateinit var coverImage: SimpleDraweeView

    private lateinit var sloganView: TextView

    private var rootView: View? = null

    private var focusFeed: BaseFocusFeed? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.web_dynamic_cover_view, this)
        if (rootView != null) {
            // The cast assumes only WebDynamicFeed items reach this view; the click request is
            // sent even when h5Info is null, but the page opens only when it is present.
            rootView!!.setOnClickListener {
                if (this@WebDynamicCoverView.focusFeed?.realFeed != null) {
                    val realFeed = this@WebDynamicCoverView.focusFeed!!.realFeed as WebDynamicFeed
                    requestByRelateId(realFeed.relateid)
                    val h5Info = realFeed.h5Info
                    if (h5Info != null) {
                        val inner = JumpUtils.WebDynamicH5Inner.create(h5Info.h5url)
                        inner.setFeed(realFeed)
                        inner.setOption(false)
                        inner.start()
                    }
                }
            }
        }
        coverImage = findViewById(R.id.sdv_img)
        sloganView = findViewById(R.id.tv_slogan)

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        // For example, on a 1080-pixel display with dp2px(88f) giving 264, the width is 816 and
        // the height 816 / 75 * 29 = 315.52, truncated to 315.
        val width = dm.widthPixels - DisplayUtils.dp2px(88f)
        val ivParam = coverImage.layoutParams
        ivParam.width = width
        // Cover keeps a 75:29 aspect ratio
        ivParam.height = (width / 75.0f * 29).toInt()
        coverImage.layoutParams = ivParam
    }

    /**
     * Sends WEB_DYNAMIC_CLICK with relateid as a GET parameter and returns what
     * HttpClient.addRequest gives back; the click handler ignores that value.
     */
    fun requestByRelateId(relateid: String): HttpTask? {
        val request = ModelRequest<BaseBean>(HttpConstant.FEED.WEB_DYNAMIC_CLICK, null)
        request.addGetParameter("relateid", relateid)
        return HttpClient.addRequest(request)
    }

    /**
     * The feed is stored before the early returns, so clicks see the newest feed; when realFeed or
     * h5Info is null, image, slogan and background keep what an earlier feed set.
     */
    fun setFeed(focusFeed: BaseFocusFeed?) {
        this.focusFeed = focusFeed

        if (focusFeed == null || focusFeed.realFeed == null) {
            return
        }

        val realFeed = focusFeed.realFeed as WebDynamicFeed

        if (realFeed.h5Info == null) {
            return
        }

        if (focusFeed is ForwardFeed) {
            if (rootView != null) {
                rootView!!.background = null
            }
            if (rootView != null) {
                rootView!!.setBackgroundResource(R.drawable.forward_cover_bg)
            }
        } else {
            if (rootView != null) {
                rootView!!.setBackgroundResource(R.drawable.cover_bg)
            }
        }

        // A null or empty URL skips loading and leaves any earlier image in place;
        // cover_placeholder fills all three drawable slots.
        if (!TextUtils.isEmpty(realFeed.h5Info!!.image)) {
            FrescoImageLoader.getInstance().loadImage(coverImage, realFeed.h5Info!!.image,
                    R.drawable.cover_placeholder, R.drawable.cover_placeholder, R.drawable.cover_placeholder,
                    false, "feed")
        }
        val slogan = realFeed.h5Info!!.slogan
        // A null slogan clears the text instead of keeping the previous one.
        sloganView.text = slogan ?: ""
        val title = realFeed.title

    }

}
