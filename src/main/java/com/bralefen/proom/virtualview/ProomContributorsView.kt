/*
 * Shows up to three contributor avatars from a "rank" JSON value, and a tap on the view reports
 * the rank's author. createView inflates the layout and stores the three avatar images in order.
 * applyLayoutJson and bindProps size the avatars and give them circular rounding with an optional
 * white border. updateViewValue parses the rank into a PRoomUseRankBean, stores it and loads its
 * images. The click listener reads the stored bean, so a tap does nothing until a valid rank with
 * an author has arrived.
 */
package com.bralefen.proom.virtualview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.bralefen.live.layout.bean.PRoomUseRankBean
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.props.ProomDyContributorsProps
import com.bralefen.utils.LivingLog
import com.bralefen.views.RoundedImageView
import com.ixvavan.kuaiya.R
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from create, which also runs setup and
 * updateData.
 */
class ProomContributorsView private constructor(manager: ProomLayoutManager): ProomBaseView<ProomDyContributorsProps>(manager) {
    private var rankBean: PRoomUseRankBean? = null
    /**
     * createView adds three views here; applyLayoutJson indexes slots 0 to 2 directly.
     */
    private val avatarViews: MutableList<RoundedImageView> = mutableListOf()

    /**
     * Applies only the keys present in pObj. A width or margin change converts from dp and lays
     * out all three avatars again; a border width change rebuilds the rounding of each avatar.
     */
    override fun applyLayoutJson(rootView: ProomRootView, pObj: JSONObject) {
        super.applyLayoutJson(rootView, pObj)
        var needLayoutAvatar = false
        if (pObj.has("fansWidth")) {
            getProps().fansWidth =
                ProomLayoutUtils.dpToPx(pObj.optDouble("fansWidth", Double.NaN))
            needLayoutAvatar = true
        }
        if (pObj.has("fansMargin")) {
            getProps().fansMargin =
                ProomLayoutUtils.dpToPx(pObj.optDouble("fansMargin", Double.NaN))
            needLayoutAvatar = true
        }
        if (needLayoutAvatar) {
            // The first avatar gets no left margin, so the margin only separates neighbouring
            // avatars.
            layoutAvatar(avatarViews.get(0), false)
            layoutAvatar(avatarViews.get(1), true)
            layoutAvatar(avatarViews.get(2), true)
        }
        if (pObj.has("fansBorderWidth")) {
            getProps().fansBorderWidth =
                ProomLayoutUtils.dpToPx(pObj.optDouble("fansBorderWidth", Double.NaN))
            // Each avatar gets a new circle. The white border is added only for a positive width,
            // so 0 gives a plain circle. Replacing the params instead of editing them keeps a
            // single border.
            for (child in avatarViews) {
                // 设置有且仅有 1 个 Rounding Border.
                val hierarchy: GenericDraweeHierarchy = child.hierarchy ?: continue
                val roundingParams: RoundingParams = RoundingParams.asCircle()
                if (getProps().fansBorderWidth > 0) {
                    roundingParams.setBorder(Color.WHITE, getProps().fansBorderWidth.toFloat())
                }
                hierarchy.roundingParams = roundingParams
            }
        }
    }

    private fun layoutAvatar(view: RoundedImageView, needLeftMargin: Boolean) {
        // The cast requires the avatar's params to be LinearLayout params; any other type throws
        // here.
        val lp: LinearLayout.LayoutParams = view.layoutParams as LinearLayout.LayoutParams
        // fansWidth sets both sides, so avatars are square before rounding; the conversion
        // truncates, so 36.7 px becomes 36.
        lp.width = getProps().fansWidth.toInt()
        lp.height = getProps().fansWidth.toInt()
        // When needLeftMargin is false, the current left margin is left as it is, not reset to 0.
        if (needLeftMargin) {
            lp.leftMargin = getProps().fansMargin.toInt()
        }
        view.layoutParams = lp
    }

    /**
     * Only the "rank" prop is handled here. A non-empty value that parses replaces rankBean and
     * reloads the avatars. A value that fails to parse keeps the previous bean and images. An
     * empty or null value clears the bean and hides every avatar.
     */
    override fun updateViewValue(prop: String, value: String?) {
        super.updateViewValue(prop, value)
        LivingLog.logWarning("ProomContributorsView", "updateViewValue:prop:" + prop + ":value:" + value)
        if (TextUtils.equals(prop, "rank")) {
            if (!TextUtils.isEmpty(value)) {
                val parsed: PRoomUseRankBean? = JSONUtils.fromJson(PRoomUseRankBean::class.java, value)
                if (parsed != null) {
                    rankBean = parsed
                    loadAvatars(parsed.rankUserImages)
                }
            } else {
                rankBean = null
                for (child in avatarViews) {
                    child.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Image i goes to avatar i. For example, with two URLs the first two avatars are shown and the
     * third is hidden and given a local drawable. An empty URL also hides its slot, URLs past the
     * third are ignored, and a null list changes nothing.
     */
    private fun loadAvatars(images: List<String?>?) {
        if (images == null) {
            return
        }
        val loader: FrescoImageLoader = FrescoImageLoader.getInstance()
        val count: Int = images.size
        run {
            var i = 0
            val n: Int = avatarViews.size
            while (i < n) {
                val view: RoundedImageView = avatarViews[i]
                if (i < count && !TextUtils.isEmpty(images[i])) {
                    view.visibility = View.VISIBLE
                    loader.load(view, images[i], "proom")
                } else {
                    view.visibility = View.GONE
                    loader.loadResource(view, R.drawable.b9x)
                }
                i++
            }
        }
    }

    override fun bindProps(context: Context, props: ProomDyContributorsProps, parent: ProomViewGroup<*>?) {
        if (getView() != null) {
            // The width is forced to WRAP_CONTENT, but only when the view already has layout
            // params.
            getView()!!.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // click listener
        getView()?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // rankBean is read at tap time, so later rank updates apply without binding the
                // listener again.
                if (rankBean != null && rankBean!!.author != null) {
                    getLayoutManager().notifyUidChanged(rankBean!!.author)
                }
            }
        })
        if (avatarViews.isEmpty()) {
            return
        }
        // border width not set, keep the default rounding
        if (props.fansBorderWidth == ProomLayoutUtils.getUndefinedValue()) {
            return
        }
        for (child in avatarViews) {
            // 设置有且仅有 1 个 Rounding Border.
            val hierarchy: GenericDraweeHierarchy = child.hierarchy ?: continue
            val roundingParams: RoundingParams =RoundingParams.asCircle()
            if (props.fansBorderWidth > 0) {
                roundingParams.setBorder(Color.WHITE, props.fansBorderWidth.toFloat())
            }
            hierarchy.roundingParams = roundingParams
        }
    }

    @SuppressLint("InflateParams")
    override fun createView(context: Context): View? {
        val contributorsView: View = LayoutInflater.from(context)
            .inflate(R.layout.aem, null,true)
        var avatar: RoundedImageView = contributorsView.findViewById(R.id.b9b)
        layoutAvatar(avatar, false)
        avatar = contributorsView.findViewById(R.id.b9c)
        layoutAvatar(avatar, true)
        avatar = contributorsView.findViewById(R.id.b9d)
        layoutAvatar(avatar, true)
        avatarViews.add(contributorsView.findViewById(R.id.b9b))
        avatarViews.add(contributorsView.findViewById(R.id.b9c))
        avatarViews.add(contributorsView.findViewById(R.id.b9d))
        return contributorsView
    }

    companion object {
        /**
         * Runs setup before updateData, so the avatar views exist when the first rank value
         * arrives.
         */
        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyContributorsProps, parent: ProomCommonViewGroup<*>?): ProomContributorsView {
            val contributorsView = ProomContributorsView(layoutManager)
            contributorsView.setup(context, props, parent)
            contributorsView.updateData(props.data)
            return contributorsView
        }
    }
}
