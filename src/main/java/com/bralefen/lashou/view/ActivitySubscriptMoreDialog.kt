/*
 * Shows a full-height, 105dp-wide side dialog listing one row per Icon_list entry, in the order
 * given. setIconList builds the rows: an entry with no bean cached in LashouSubscriptManager gets
 * the first default layout, and any other entry goes through addSubscriptView, which picks a
 * layout by bean type and then binds it in bindItemByType. updateSubscript and
 * updateTangramSubscript later replace the row at each index whose activity_id matches. Template
 * rows download a VirtualView template, load it into the vafContext and viewManager prepared in
 * init, and bind JSON built from the badge. Taps on native rows go through jumpByIconList, taps
 * inside templates through the event processor and openAction, and both close the dialog.
 */
package com.bralefen.lashou.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.advertmanager.AdReportManager
import com.bralefen.base.BaseApplication
import com.bralefen.env.AppEnvLite
import com.bralefen.hot.tangram.custom.TTFModel
import com.bralefen.immerse.ImmerseUtil
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.LashouSubscriptAvatarBean
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean
import com.bralefen.lashou.bean.LashouSubscriptPKBean
import com.bralefen.lashou.bean.LashouSubscriptTangramBean
import com.bralefen.lashou.bean.LashouSubscriptThreeRawBean
import com.bralefen.lashou.view.ActivitySubscriptTemplateLoader.CountOverImpl
import com.bralefen.lashou.view.ActivitySubscriptTemplateLoader.OnCountDownOver
import com.bralefen.lashou.view.ActivitySubscriptTimerTextView.TimeFetcher
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.tangram.template.GetTemplateFileServiceImpl
import com.bralefen.tangram.template.GetTemplateParams
import com.bralefen.tangram.template.Template
import com.bralefen.tangram.template.TemplateRepositoryImpl
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.`val`.virtualview.view.image.FrescoImage
import com.bralefen.`val`.virtualview.view.image.FrescoImageImpl
import com.ixvavan.kuaiya.R
import com.prinono.zego.bean.Icon_list
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.framework.ViewManager
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader
import com.tmall.wireless.vaf.virtualview.core.IContainer
import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase

import org.json.JSONObject

/**
 * All VirtualView setup happens in init, so the template engine and its event processor exist
 * before any setter or update call arrives.
 */
class ActivitySubscriptMoreDialog(context: Context) : Dialog(context, R.style.qb) {
    /**
     * These four keys are written into the template data by bindTemplate and read back by the
     * event processor, so both sides must use the same strings.
     */
    private val iconListKey = "tangram_icon_list"
    private val actionTypeKey = "tangram_action_type"
    private val popupHeightKey = "tangram_popup_height"
    private val popupHwKey = "tangram_popup_hw"
    /**
     * Holds a copy of the last list given to setIconList; its indices match the container's child
     * positions, which is how updates find the row to replace.
     */
    private var iconList: List<Icon_list>? = null
    private var vafContext: VafContext? = null
    private var viewManager: ViewManager? = null
    private var container: LinearLayout? = null
    private var emptyText: TextView? = null
    private var eventProcessor: IEventProcessor? = null
    /**
     * referrer and referrerExtra are forwarded to the H5 builders for action types 0 and 1; both
     * stay empty strings until setReferrer, setUrl or setReferrerExtra is called.
     */
    private var referrer: String? = ""
    private var referrerExtra: String? = ""
    /**
     * Only compared in setLiveId to detect a room change.
     */
    private var liveId: String? = null
    private val imageLoader: FrescoImageLoader

    //布局类型与布局映射，主要根据服务端返回的操作类型（定制化）或者视图类型（模板化）来选择视图类型
    private val layoutIds: SparseIntArray = SparseIntArray()

    //当服务端返回的类型不匹配的情况下，显示默认
    private val defaultLayoutIds = intArrayOf(
        R.layout.ga,
        R.layout.gb,
        R.layout.gc,
        R.layout.gd,
        R.layout.ge
    )

    /**
     * Set on vafContext in bindTemplate; only bindImage does any work, and only for native views
     * that are FrescoImageImpl.
     */
    private val imageLoaderAdapter: ImageLoader.IImageLoaderAdapter = object : ImageLoader.IImageLoaderAdapter {
        override fun bindImage(
            url: String,
            imageBase: ImageBase,
            widthSpec: Int,
            heightSpec: Int
        ) { //用来加载图片
            val nativeImage = imageBase.getNativeView()
            if (nativeImage is FrescoImageImpl) {
                // Only http and https urls are loaded; any other url leaves the image as it is.
                if (url.startsWith("http://") || url.startsWith(
                        "https://"
                    )
                ) {
                    FrescoImageLoader.getInstance().displayImage(
                        (nativeImage as FrescoImageImpl),
                        url, "other"
                    )
                }
            } else {
                LivingLog.logDebug("tangram_activity", "nativeView is not FrescoImageImpl,what should i do?")
            }
        }

        override fun getBitmap(
            url: String,
            widthSpec: Int,
            heightSpec: Int,
            listener: ImageLoader.Listener
        ) {
        }
    }

    init {
        // The status bar is made immersive before the content view is set.
        window?.let { ImmerseUtil.immerseStatusBar(it, true, 0) }
        setContentView(R.layout.fe)
        // Keys are bean.type values; the same five codes are handled in bindItemByType.
        layoutIds.put(1000, R.layout.ga)
        layoutIds.put(1001, R.layout.gb)
        layoutIds.put(1002, R.layout.gc)
        layoutIds.put(1003, R.layout.gd)
        layoutIds.put(1004, R.layout.ge)
        vafContext = VafContext(AppEnvLite.getContext())
        imageLoader = FrescoImageLoader.getInstance()
        viewManager = vafContext?.getViewManager()
        // Registers FrescoImage.Builder under id 9 before viewManager.init, so templates build
        // that element type through it.
        viewManager?.getViewFactory()?.registerBuilder(9, FrescoImage.Builder())
        viewManager?.init(AppEnvLite.getContext())
        // Registered under id 0; unregisterEventProcessor uses the same id and getEventProcessor
        // returns the same cached instance, so the pair matches.
        vafContext?.getEventManager()?.register(0, getEventProcessor())
        container = findViewById(R.id.bzy)
        val relativeLayout = findViewById<RelativeLayout>(com.qihoo.qchat.R.id.container)
        // A tap on the root outside any row dismisses the dialog; rows set their own click
        // listeners.
        relativeLayout.setOnClickListener { dismiss() }
        ViewCompat.setOnApplyWindowInsetsListener(relativeLayout, PaddingWindowInsets())
        emptyText = findViewById(R.id.e5d)
    }

    /**
     * Color.parseColor throws on an empty or malformed string, so "" or "red1" gives white while
     * "#FF0000" gives red.
     */
    private fun setTextColorSafely(view: TextView, colorStr: String) {
        try {
            view.setTextColor(Color.parseColor(colorStr))
        } catch (e: Exception) {
            view.setTextColor(Color.WHITE)
        }
    }

    /**
     * Reports only when both url and ad_param are non-empty; the uid is passed only when a token
     * exists, otherwise null.
     */
    private fun reportAdClick(
        lashouData: Icon_list, position: Int
    ) {
        if (!TextUtils.isEmpty(lashouData.url) && !TextUtils.isEmpty(lashouData.ad_param)) {
            AdReportManager.getInstance().reportAdClick(
                AdReportManager.cardPosition, position,
                if (UserUtilsLite.hasToken()) UserUtilsLite.getUid() else null, lashouData.ad_param
            )
        }
    }

    /**
     * Loads the template's binary data into viewManager on every call, then replaces everything in
     * the container with one view built from that template.
     */
    private fun bindTemplate(
        template: Template?,
        container: LinearLayout,
        item: LashouSubscriptTangramBean,
        lashouData: Icon_list?
    ) {
        var json: JSONObject? = null
        if (template != null) {
            LivingLog.logInfo("tangram_activity_more", "template.name:" + template.name)
            // Loading must come before getContainer below so the viewType can be resolved from
            // this template.
            viewManager!!.loadBinBufferSync(template.data, true)
            vafContext!!.setImageLoaderAdapter(imageLoaderAdapter)
            container.removeAllViews()
            var viewType = "Container"
            try {
                // If iconData does not parse, json stays null and viewType stays "Container"; if
                // it parses but has no "viewType", optString gives "".
                json = JSONObject(item.iconData)
                //把角标数据绑定到模板数据
                json.put(iconListKey, JSONUtils.toJson(lashouData))
                json.put(actionTypeKey, lashouData?.action_type)
                // Popup height and ratio are stored as strings, and the event processor turns them
                // back into floats; a missing value becomes "0".
                json.put(popupHeightKey, (lashouData?.popup_height ?: 0).toString())
                json.put(popupHwKey, (lashouData?.popup_hw ?: 0).toString())
                viewType = json.optString("viewType")
                LivingLog.logInfo("tangram_activity_more", "viewType:$viewType")
                LivingLog.logInfo("tangram_activity_more", "jsonObject:$json")
            } catch (e: Exception) {
                LivingLog.logDebug("tangram_activity_more", "error:" + e.message)
            }
            val view = vafContext!!.getContainerService().getContainer(viewType, true)
            var iContainer = view as IContainer
            val virtualView = iContainer.getVirtualView()
            val cacheData = virtualView.getComLayoutParams()
            // The size and margins are copied from the virtual view's own layout params, so the
            // template decides its footprint inside the LinearLayout.
            val params = LinearLayout.LayoutParams(cacheData.mLayoutWidth, cacheData.mLayoutHeight)
            params.leftMargin = cacheData.mLayoutMarginLeft
            params.topMargin = cacheData.mLayoutMarginTop
            params.rightMargin = cacheData.mLayoutMarginRight
            params.bottomMargin = cacheData.mLayoutMarginBottom
            container.addView(view, params)
            // Data is bound after the view is added; json can still be null here when iconData
            // failed to parse.
            iContainer.getVirtualView().setVData(json)
        } else {
            LivingLog.logDebug("tangram_activity_more", "读取模板数据失败!!")
        }
    }

    private fun jumpByIconList(
        url: String, hasMyAnchor: Boolean, lashouData: Icon_list?
    ) {
        // Does nothing for an empty url or null data. Link urls open an H5 page without a title;
        // other urls are routed by action_type, where 0 opens a normal H5 page, 1 opens a popup,
        // and any other value does nothing.
        if (!TextUtils.isEmpty(url) && lashouData != null) {
            EventAgentWrapper.activityLabelViewClickUrl(context, url)
            if (StringUtilsLite.isLinkUrl(url)) {
                // bindItemView always passes false here, so from a native row a link url
                // containing "goto/live" shows a toast and opens nothing.
                if (!hasMyAnchor) {
                    if (url != null && url.contains("goto/live")) {
                        ToastUtils.showToast(
                            BaseApplication.getContext(),
                            StringUtils.getString(R.string.aan),
                            true
                        )
                        return
                    }
                }
                val builder = JumpUtils.H5Inner.create(url)
                builder.setShowTitle(false)
                builder.startWith(AppEnvLite.getContext())
            } else {
                when (lashouData.action_type) {
                    0 -> {
                        val builder = JumpUtils.H5Inner.create(url)
                        builder.setReferrerExtra(referrerExtra)
                        builder.setReferrer(referrer)
                        builder.start()
                    }
                    1 -> {
                        val full_width = DisplayUtils.getScreenWidth()
                        val builder = JumpUtils.SubscriptH5Inner.createSubscript(url)
                        builder.setReferrerExtra(referrerExtra)
                        builder.setReferrer(referrer)
                        builder.setWidth(full_width)

                        //全面屏判断是否全屏
                        if (context is Activity) {
                            // Fullscreen is detected by masking the host activity's window flags;
                            // it is only checked when context is an Activity.
                            val flag = (context as Activity).window.attributes.flags
                            val fullScreen =
                                flag and WindowManager.LayoutParams.FLAG_FULLSCREEN
                            builder.setFullScreen(fullScreen == WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        }

                        builder.setPopupMode(true)
                        // A ratio below 0.01 counts as unset. For example, popup_hw 0 with
                        // popup_height 400 gives a fixed size of 400, while popup_hw 1.2 gives a
                        // height ratio of 1.2.
                        if (lashouData.popup_hw < 0.01) {
                            builder.setPopupSize(lashouData.popup_height.toInt())
                            builder.setSizeByRatio(false)
                        } else {
                            builder.setHeightRatio(lashouData.popup_hw)
                            builder.setSizeByRatio(true)
                        }
                        builder.start()
                    }
                }
            }
        }
    }


    //默认更改时，需要改变图标
    private fun loadDefaultImage(container: ViewGroup?, defaultUrl: String) {
        // Returns after a log line when there is no container or no url, leaving the image view
        // untouched.
        if (container == null || TextUtils.isEmpty(defaultUrl)) {
            LogManagerLite.getInstance().log("服务端的默认角标地址不合法")
            return
        }
        val ivDefault = container.findViewById<SimpleDraweeView>(R.id.df)
        // Passes the head_default drawable and the "live_huodongbiao" tag along with the url.
        imageLoader.loadImage(ivDefault, com.qihoo.qchatkit.R.drawable.head_default, 0, 0, defaultUrl, "live_huodongbiao")
    }


    //根据服务端type，绑定不同的item数据
    private fun bindItemByType(type: Int, itemView: ViewGroup, data: LashouSubscriptDefaultBean?,iconLis: Icon_list) {
        // Type 1000 binds from the Icon_list entry; the other types cast the bean themselves and
        // return when it is not the expected class. Any other type leaves the inflated layout
        // unbound, although addSubscriptView has still given it the first default layout.
        when (type) {
            1000 -> {
                bindDefaultItem(itemView,iconLis)
            }
            1001 -> {
                bindThreeRawItem(itemView, data)
            }
            1002 -> {
                bindPkItem(itemView, data)
            }
            1003 -> {
                bindAvatarItem(itemView, data)
            }
            1004 -> {
                bindTangramItem(itemView, data,iconLis)
            }
            else -> Unit
        }
    }

    private fun bindDefaultItem(itemView: ViewGroup,lashouData: Icon_list) {
        //加载角标地址
        loadDefaultImage(
            itemView,
            lashouData.default_image ?: ""
        )
        // The text view goes through bindCountDownText, which only fills it when it is an
        // ActivitySubscriptTimerTextView; it is called with hasMyAnchor and millisecond both
        // false.
        val tvDefault =
            itemView.findViewById<TextView>(R.id.dh)

        //设置文字颜色
        setTextColorSafely(
            tvDefault,
            lashouData.font_color?:""
        )

        //选择是否显示倒计时啊
        bindCountDownText(
            tvDefault,
            false,
            lashouData.end_time,
            lashouData.content ?: "",
            lashouData.countdown,
            lashouData.countdown_content ?: "",
            false,
            LashouSubscriptManager.getInstance().currentServerTime(),
            CountOverImpl(tvDefault, lashouData.countdown_content ?: "")
        )

    }

    private fun bindThreeRawItem(itemView: ViewGroup, bean: LashouSubscriptDefaultBean?) {
        // ext.image is loaded first, and nothing else is bound when the item list is null or
        // empty.
        if (bean !is LashouSubscriptThreeRawBean) return
        val ext = bean.ext
        //task 设置 image
        loadDefaultImage(itemView, ext.image)

        val outterItems = bean.ext.items
        if (outterItems == null || outterItems.isEmpty()) {
            return
        }
        //找到循环添加的textview
        var i = 0
        var j = 0
        var textIndex = 0
        // TextView children alternate key and value while other children are skipped, and j
        // advances only after a value. For example, children [image, T1, T2, T3, T4] with items
        // [a, b] give T1=a.prop, T2=a.val, T3=b.prop and T4=b.val. Extra items are ignored and
        // extra TextViews keep their layout text.
        while (i < itemView.childCount && j < outterItems.size) {
            val child = itemView.getChildAt(i)
            //跳过非TextView
            if (child !is TextView) {
                i++
                continue
            }
            val content = outterItems[j]
            // Even positions are keys and odd positions are values, counting TextViews only.
            val isValue = (textIndex and 1) != 0
            textIndex++
            if (isValue) {
                //value
                child.text = content.`val`
                setTextColorSafely(child, ext.val_color)
                j++
            } else {
                //key
                child.text = content.prop
                setTextColorSafely(child, ext.prop_color)
            }
            i++
        }
    }

    private fun bindPkItem(itemView: ViewGroup, bean: LashouSubscriptDefaultBean?) {
        if (bean !is LashouSubscriptPKBean) return
        //更改数据
        val ext = bean.ext
        // Both users are required; with either one missing, nothing in the row is bound.
        if (ext?.user1 == null || ext.user2 == null) {
            return
        }
        val user1 = ext.user1
        val user2 = ext.user2

        //以上大小角标
        loadDefaultImage(itemView, ext.image)

        //1 左边user1设置头像
        val ivLeft = itemView.findViewById<PKSimpleDraweeView>(R.id.dq)
        ivLeft.bindUser(user1)
        val tvLeft = itemView.findViewById<TextView>(R.id.dr)
        tvLeft.text = user1.score

        //2 计时器属性
        val tvCount = itemView.findViewById<TextView>(R.id.dk)

        //3 右边user属性
        val ivRight = itemView.findViewById<PKSimpleDraweeView>(R.id.ds)
        ivRight.bindUser(user2)
        val tvRight = itemView.findViewById<TextView>(R.id.dt)
        tvRight.text = user2.score

        //页面配色
        setTextColorSafely(tvCount, ext.countdown_color)
        setTextColorSafely(tvLeft, user1.font_color)
        setTextColorSafely(tvRight, user2.font_color)

        val manager = LashouSubscriptManager.getInstance()
        val now = manager.currentServerTime()
        // If the PK has already ended at bind time, the final status is applied at once; otherwise
        // the overridden onCountDownOver applies it when the timer finishes.
        if (ext.end_time <= now) {
            PKStatusSetting.applyStatus(ivLeft, tvLeft, user1)
            PKStatusSetting.applyStatus(ivRight, tvRight, user2)
        }

        //计时器
        bindCountDownText(
            tvCount,
            true,
            ext.end_time,
            "",
            true,
            ext.countdown_content,
            true,
            now,
            object : CountOverImpl(tvCount, ext.countdown_content) {
                override fun onCountDownOver(endTime: Long, serverTime: Long) {
                    // The super call keeps CountOverImpl's own end handling on tvCount before both
                    // sides get their end status.
                    super.onCountDownOver(endTime, serverTime)
                    PKStatusSetting.applyStatus(ivLeft, tvLeft, user1)
                    PKStatusSetting.applyStatus(ivRight, tvRight, user2)
                }
            })
    }

    private fun bindAvatarItem(itemView: ViewGroup, bean: LashouSubscriptDefaultBean?) {
        if (bean !is LashouSubscriptAvatarBean) return
        val ext = bean.ext
        // Without a user, the row keeps its layout defaults and no image is loaded.
        if (ext?.user == null) {
            return
        }
        //设置 image 大小角标
        loadDefaultImage(itemView, ext.image)

        //左边userAvatar设置
        val ivLeft = itemView.findViewById<SimpleDraweeView>(R.id.dn)
        // The user avatar is loaded with the head_default drawable and the "user_avatar" tag.
        imageLoader.loadImage(
            ivLeft,
            com.qihoo.qchatkit.R.drawable.head_default,
            0,
            0,
            ext.user!!.avatar,
            "user_avatar"
        )
        val tvLeft = itemView.findViewById<TextView>(R.id.dm)
        tvLeft.text = ext.user!!.nickname
        setTextColorSafely(tvLeft, ext.user!!.font_color)

        //右边计时器
        val tvCount = itemView.findViewById<TextView>(R.id.dl)
        //计时器
        bindCountDownText(
            tvCount,
            false,
            ext.end_time,
            ext.content,
            ext.countdown,
            ext.countdown_content,
            false,
            LashouSubscriptManager.getInstance().currentServerTime(),
            CountOverImpl(tvCount, ext.countdown_content)
        )
        // The countdown color is applied after the text is set.
        setTextColorSafely(tvCount, ext.countdown_color)
    }

    private fun bindTangramItem(itemView: ViewGroup, bean: LashouSubscriptDefaultBean?,iconLis: Icon_list?) {
        if (bean !is LashouSubscriptTangramBean) return
        if (TextUtils.isEmpty(bean.templateUrl)) {
            LivingLog.logDebug("tangram_activity_more", "templateUrl 不能为空")
            return
        }
        // Overrides the builder for id 1003 with TTFModel each time a template row is bound.
        viewManager?.getViewFactory()
            ?.overrideBuilder(1003, TTFModel.Builder())
        val tagrgarUrl: String = bean.templateUrl
        val pairLastIndex = tagrgarUrl.lastIndexOf("/")
        if (pairLastIndex == -1 || pairLastIndex + 1 == tagrgarUrl.length) {
            LivingLog.logDebug("tangram_activity_more", "templateUrl 格式不正确!!")
        }
        //取出模板文件名
        val temp = tagrgarUrl.substring(pairLastIndex + 1)

        //添加位置
        val tagramContainer = itemView.findViewById<LinearLayout>(R.id.c09)
        // The result arrives in a callback; a failure only logs, so the row keeps whatever its
        // layout showed.
        TemplateRepositoryImpl(GetTemplateFileServiceImpl)
            .getTemplates(GetTemplateParams(temp, tagrgarUrl, false)) { either: Either<Failure, Set<Template>> ->
                either.fold(
                    {
                        //failure
                        LivingLog.logDebug("tangram_activity_more", "模板获取失败!")
                    },
                    { //success
                        LivingLog.logDebug(
                            "tangram_activity_more",
                            "getTemplates 模板获取成功! templates " + it.size
                        )
                        // Only the first template in the returned set is bound; the break stops
                        // after one.
                        for (template in it) {
                            bindTemplate(template, tagramContainer, bean, iconLis)
                            break
                        }
                    },
                )
            }
    }

    private fun addSubscriptView(
        bean: LashouSubscriptDefaultBean,
        index: Int,
        lashouData: Icon_list
    ) {
        val templateType = bean.type
        // For example, type 1003 maps to the layout put for 1003 in init.
        val layoutId = layoutIds.get(templateType, defaultLayoutIds[0])
        //task 如果添加界面时，判空，如果存在，移除一个，再添加
        if ((container?.childCount ?: 0) > index) {
            container?.removeViewAt(index)
        }
        // A type not put in init falls back to the first default layout.
        val rootView = LayoutInflater.from(context).inflate(layoutId, container, false)
        // The row's view id is the activity_id.
        rootView.id = lashouData.activity_id
        container?.addView(rootView, index)
        bindItemView(rootView, lashouData, bean, index)
    }

    private fun bindItemView(itemView: View, lashouData: Icon_list, data: LashouSubscriptDefaultBean?, index: Int) {
        // Non-ViewGroup views are skipped, so they get no click listener.
        if (itemView !is ViewGroup) return

        // A tap notifies the manager, logs statistics, reports the ad click with this row's index,
        // opens the url, then dismisses the dialog.
        itemView.setOnClickListener {
            LashouSubscriptManager.getInstance().notifyItemClick("")
            EventAgentWrapper.onLiveBusiness(BaseApplication.getContext(),lashouData?.url?:"")
            reportAdClick(lashouData,index)
            EventAgentWrapper.onEvent(context, "more_activities_list_click")
            jumpByIconList(lashouData?.url?:"", false,lashouData)
            dismiss()
        }

        // With no cached bean the row is bound as type 1000 from the Icon_list entry.
        bindItemByType(data?.type ?: 1000, itemView, data,lashouData)
    }

    /**
     * 针对item view，根据不同数据类型，渲染不同的内容，包括倒计时等内容
     * 如果存在计时器，通过LashouSubscriptManager统一管理计时器
     */
    private fun bindCountDownText(
        tvCount: TextView,
        hasMyAnchor: Boolean,
        endTime: Int,
        content: String?,
        countdown: Boolean,
        countdownContent: String,
        millisecond: Boolean,
        now: Long,
        timerOver: OnCountDownOver?
    ) {
        // Only the timer view is handled; a plain TextView keeps its text and gets no timer.
        if (tvCount !is ActivitySubscriptTimerTextView) {
            return
        }
        // Non-empty content always wins. Empty content with countdown false gives "". Empty
        // content with countdown true gives the formatted remaining time, for example endTime 1000
        // and now 940 format 60.
        val text: String = if (TextUtils.isEmpty(content) && !countdown) {
            ""
        } else if (!TextUtils.isEmpty(content)) {
            content!!
        } else {
            //Countdown
            val countdownText = LashouSubscriptManager.formatCountdown(
                endTime - now,
                hasMyAnchor,
                countdownContent,
                millisecond
            )
            // isFinished turns true once curTime reaches endTime; onFinish forwards endTime,
            // widened to Long, and the server time to timerOver when one is given.
            val timeFetcher = object : TimeFetcher {
                override fun isFinished(curTime: Long): Boolean {
                    return endTime - curTime <= 0
                }

                override fun getCountdownText(curTime: Long): String {
                    return LashouSubscriptManager.formatCountdown(
                        endTime - curTime,
                        hasMyAnchor,
                        countdownContent,
                        millisecond
                    )
                }

                override fun onFinish(serverTime: Long) {
                    timerOver?.onCountDownOver(endTime.toLong(), serverTime)
                }
            }
            tvCount.setTimeFetcher(timeFetcher)
            // The text view is registered only after its fetcher is set, so the manager always
            // finds one on it.
            LashouSubscriptManager.getInstance().registerTimer(tvCount)
            countdownText
        }
        tvCount.setText(text)
    }

    fun setIconList(icon_list: List<Icon_list>?) {
        // The list is copied, so later changes to the caller's list do not shift the indices that
        // updates rely on.
        iconList = if (icon_list == null) null else ArrayList(icon_list)
        container?.removeAllViews()
        // A null list shows the empty text; an empty list hides it and adds no rows.
        if (icon_list == null) {
            emptyText?.visibility = View.VISIBLE
            return
        }
        emptyText?.visibility = View.GONE
        var index: Int
        val size = icon_list.size
        for (i in 0 until size) {
            val lashou = icon_list[i]

            //管理器中没有该角标的数据时，直接用默认item样式，否则按数据类型替换样式
            val data = LashouSubscriptManager.getInstance().getDefaultBean(lashou.activity_id)

            // With no cached bean the row is appended with the first default layout; otherwise
            // addSubscriptView inserts at i, which equals the current child count because the rows
            // are added in order.
            if (data == null) {
                //1000
                val layoutId = defaultLayoutIds[0]
                val rootView =
                    LayoutInflater.from(context).inflate(layoutId, container, false)
                rootView.id = lashou.activity_id
                container?.addView(rootView)
                //根据角标实体类去设置数据
                bindItemView(rootView, lashou, null, i)
            } else {
                index = i
                addSubscriptView(data, index, lashou)
            }
        }
    }


    //按照角标数据的type切换对应位置的视图布局
    fun updateSubscript(subscriptBean: LashouSubscriptDefaultBean) {
        // The bean is cached first, so a later setIconList also uses it. Every entry with a
        // matching activity_id is replaced, duplicates included.
        LashouSubscriptManager.getInstance().cacheDefaultBean(subscriptBean)
        if (iconList != null) {
            for (index in iconList!!.indices) {
                val lashouData: Icon_list = iconList!![index]
                if (lashouData.activity_id == subscriptBean.activity_id) {
                    addSubscriptView(subscriptBean, index, lashouData)
                }
            }
        }
    }


    /**
     * 角标的样式为模板时，替换角标为模板内容
     * 处理服务器模板
     * @param subscriptBean
     */
    fun updateTangramSubscript(subscriptBean: LashouSubscriptTangramBean?) {
        if (subscriptBean == null) {
            return
        }
        //同步时间
        LashouSubscriptManager.getInstance().syncServerTime(subscriptBean.time.toLong())
        val mgr = LashouSubscriptManager.getInstance()
        // When updateSubversion returns false the bean is neither cached nor shown.
        if (!mgr.updateSubversion(subscriptBean)) {
            return
        }
        LashouSubscriptManager.getInstance().cacheDefaultBean(subscriptBean)
        if (iconList != null) {
            val size = iconList!!.size
            for (index in 0 until size) {
                val lashouData = iconList!![index]
                if (lashouData.activity_id == subscriptBean.activity_id) {
                    addSubscriptView(subscriptBean, index, lashouData)
                }
            }
        }
    }

    fun getEventProcessor(): IEventProcessor? {
        // Created once and reused, so the instance given to unregister is the one that was
        // registered.
        eventProcessor = eventProcessor ?: object : IEventProcessor {
            override fun process(data: EventData?): Boolean {
                val actionUrl = data?.mVB?.getAction()
                // Returning false for an empty action leaves the event unhandled and keeps the
                // dialog open.
                if (TextUtils.isEmpty(actionUrl)) {
                    return false
                }
                var actionType = 0
                var popupHeight = 0f
                var popupHW = 0f
                val obj = data?.mVB?.getViewCache()?.getComponentData()
                // Reads back the values bindTemplate stored; without component data the action
                // opens as type 0 with zero popup size.
                if (obj != null && obj is JSONObject) {
                    actionType = obj.optInt(actionTypeKey)
                    val heightStr = obj.optString(popupHeightKey)
                    popupHeight = if (heightStr != null) heightStr.toFloat() else 0f
                    val hwStr = obj.optString(popupHwKey)
                    popupHW = if (hwStr != null) hwStr.toFloat() else 0f

                    //处理角标消息
                    val iconListStr = obj.optString(iconListKey)
                    if (!TextUtils.isEmpty(iconListStr)) {
                        val lashou = JSONUtils.fromJson<Icon_list>(
                            Icon_list::class.java,
                            iconListStr
                        )
                        if (lashou != null) {
                            if (!TextUtils.isEmpty(lashou.ad_param)) {
                                //搜索当前角标listIcon的index
                                if (iconList != null) {
                                    // The reported index is the position of the first iconList
                                    // entry with the same activity_id, and that entry's ad_param
                                    // is the one sent.
                                    var index = 0
                                    for (lashouData in iconList!!) {
                                        if (lashouData.activity_id == lashou.activity_id) {
                                            AdReportManager.getInstance().reportAdClick(
                                                AdReportManager.cardPosition, index,
                                                if (UserUtilsLite.hasToken()) UserUtilsLite.getUid() else null,
                                                lashouData.ad_param
                                            )
                                            break
                                        }
                                        index++
                                    }
                                }
                            }
                        }
                    }
                }

                EventAgentWrapper.onEvent(context, "more_activities_list_click")
                // hasMyAnchor is true here, so template taps open "goto/live" links instead of
                // showing the toast.
                openAction(data?.mVB?.getAction() ?: "", actionType, popupHeight, popupHW, true)
                dismiss()
                return true
            }
        }
        return eventProcessor
    }

    fun unregisterEventProcessor() {
        vafContext?.getEventManager()?.unregister(0, eventProcessor)
    }

    fun openAction(
        url: String,
        actionType: Int,
        popupHeight: Float,
        popupHW: Float,
        hasMyAnchor: Boolean
    ) {
        // Follows the same routing as jumpByIconList, but takes the action type and popup size as
        // arguments instead of reading an Icon_list.
        if (TextUtils.isEmpty(url)) return
        EventAgentWrapper.activityLabelViewClickUrl(
            context,
            url
        )
        if (StringUtilsLite.isLinkUrl(url)) {
            if (!hasMyAnchor) {
                if (url != null && url.contains("goto/live")) {
                    ToastUtils.showToast(
                        BaseApplication.getContext(),
                        StringUtils.getString(R.string.aan),
                        true
                    )
                    return
                }
            }
            val builder = JumpUtils.H5Inner.create(url)
            builder.setShowTitle(false)
            builder.startWith(AppEnvLite.getContext())
        } else {
            when (actionType) {
                0 -> {
                    val builder = JumpUtils.H5Inner.create(url)
                    builder.setReferrerExtra(referrerExtra)
                    builder.setReferrer(referrer)
                    builder.start()
                }
                1 -> {
                    val full_width = DisplayUtils.getScreenWidth()
                    val builder = JumpUtils.SubscriptH5Inner.createSubscript(url)
                    builder.setReferrerExtra(referrerExtra)
                    builder.setReferrer(referrer)
                    builder.setWidth(full_width)
                    //全面屏判断是否全屏
                    if (context is Activity) {
                        val flag = (context as Activity).window.attributes.flags
                        val fullScreen = flag and WindowManager.LayoutParams.FLAG_FULLSCREEN
                        builder.setFullScreen(fullScreen == WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    }
                    builder.setPopupMode(true)
                    // A ratio below 0.01 falls back to a fixed popup size, for example popupHW 0
                    // with popupHeight 400.0 gives a size of 400.
                    if (popupHW < 0.01) {
                        builder.setPopupSize(popupHeight.toInt())
                        builder.setSizeByRatio(false)
                    } else {
                        builder.setHeightRatio(popupHW)
                        builder.setSizeByRatio(true)
                    }
                    builder.start()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attrs = window?.attributes
        if (attrs != null) {
            // -1 is MATCH_PARENT, so the dialog spans the full height at 105dp wide, pinned to the
            // end side with its own window animation.
            attrs.height = -1
            attrs.width = DisplayUtils.dip2px(105f)
            attrs.gravity = Gravity.END or Gravity.RIGHT
            attrs.windowAnimations = R.style.gu
        }
        window?.attributes = attrs
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    fun setReferrerExtra(referrerExtra: String?) {
        this.referrerExtra = referrerExtra
    }

    /** The list belongs to one room: a new live id drops the previous room's items. */
    fun setLiveId(liveId: String?) {
        // TextUtils.equals treats two nulls as equal, so repeating the same id, or null twice,
        // keeps the list.
        if (TextUtils.equals(this.liveId, liveId)) {
            return
        }
        this.liveId = liveId
        setIconList(null)
    }

    /** The page url the list was opened from; the H5 pages it opens get it as their referrer. */
    fun setUrl(url: String?) {
        // The url is stored only as the referrer.
        setReferrer(url)
    }

    /** Closes the dialog and detaches its click processor; called when the play view goes away. */
    fun release() {
        // Unregistering comes first; with iconList null afterwards, updates do nothing until
        // setIconList is called again.
        unregisterEventProcessor()
        container?.removeAllViews()
        iconList = null
        if (isShowing) {
            dismiss()
        }
    }
}
