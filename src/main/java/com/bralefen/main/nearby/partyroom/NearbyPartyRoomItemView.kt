/*
 * Grid cell for one party room. It inflates its layout through CustomConstraint, binds the child
 * views in initView and exposes them read-only for a caller to fill. Three avatar slots can be
 * reached by index through getAvatarView. The name width is capped from the screen width so a long
 * name stays within one grid column.
 */
package com.bralefen.main.nearby.partyroom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.CustomConstraint
import com.bralefen.utils.DisplayUtils
import com.ixvavan.kuaiya.R

class NearbyPartyRoomItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr) {
    var containerView: View? = null
        private set
    var iconView: ImageView? = null
        private set
    var nameView: TextView? = null
        private set
    var subtitleView: TextView? = null
        private set
    var statusView: TextView? = null
        private set
    var numberView: TextView? = null
        private set
    var tagView: TextView? = null
        private set

    private var avatarFirst: SimpleDraweeView? = null
    private var avatarSecond: SimpleDraweeView? = null
    private var avatarThird: SimpleDraweeView? = null
    /**
     * Matches the three avatar views listed in initView.
     */
    val avatarCount = 3

    private var avatarViews: List<SimpleDraweeView?>? = null

    /**
     * Returns null before initView has run and for an idx of 3 or more; indexes 0, 1 and 2 map to
     * the first, second and third avatar.
     */
    fun getAvatarView(idx: Int): SimpleDraweeView? {
        if (avatarViews == null) {
            return null
        }
        if (idx >= avatarViews!!.size) {
            return null
        }
        return avatarViews!![idx]
    }

    override fun getLayoutId(): Int {
        return R.layout.aet
    }

    override fun initView() {
        containerView = findViewById(R.id.do4)
        iconView = findViewById(R.id.azh)
        nameView = findViewById(R.id.de4)
        // Caps the name width to the value computed once in the companion, so it does not depend
        // on the measured item width.
        nameView?.maxWidth = nameMaxWidth.toInt()

        subtitleView = findViewById(R.id.de1)

        avatarFirst = findViewById<SimpleDraweeView>(R.id.c0n)
        avatarSecond = findViewById<SimpleDraweeView>(R.id.c0o)
        avatarThird = findViewById<SimpleDraweeView>(R.id.c0p)
        avatarViews = listOf<SimpleDraweeView?>(
            avatarFirst,
            avatarSecond,
            avatarThird
        )
        tagView = findViewById(R.id.de5)

        statusView = findViewById(R.id.de3)
        numberView = findViewById(R.id.de2)
    }


    /**
     * Both widths are computed once, when the class is first loaded. For example, a screen width
     * of 1080 with p2 = 30 and p3 = 20 gives an itemWidth of (1080 − 60 − 20) / 2 = 500.
     * nameMaxWidth then subtracts wn and wm twice each, plus wp and wo once each.
     */
    companion object {
        // 两列布局下每个 item 的宽度：屏幕宽度减去两侧边距和列间距后平分
        private val itemWidth: Float = (DisplayUtils.getScreenWidth()
                - DisplayUtils.getDimensionPixelSize(R.dimen.p2) * 2 - DisplayUtils.getDimensionPixelSize(
            R.dimen.p3
        ).toFloat())/2f

        // 名称最大宽度：item 宽度减去内部各固定间距
        private val nameMaxWidth: Float = itemWidth -
                DisplayUtils.getDimensionPixelSize(R.dimen.wn)*2f -
                DisplayUtils.getDimensionPixelSize(R.dimen.wm)*2f-
                DisplayUtils.getDimensionPixelSize(R.dimen.wp) -
                DisplayUtils.getDimensionPixelSize(R.dimen.wo)
    }
}
