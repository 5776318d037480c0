/*
 * Binds and drives the views of the privilege page for a presenter under MinePrivilegeContract.
 * bindViews runs first: it caches each child view from the layout named by getLayoutId. All later
 * calls reach those views through nullable fields, so calls made before binding change nothing.
 * showPrivileges passes the obtained and not-obtained lists to the container view, then restyles
 * the header, count and list areas from the page status (1 or 2) and from which lists are
 * non-empty. Scrolling sets the title bar's background alpha, and setAvatarAndLabel fills the
 * avatar and label on their own.
 */
package com.bralefen.bossclub.privilege.mine

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelImageView
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.router.BossClubController
import com.bralefen.env.AppEnvLite
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.common.BlackBGViewLoading
import com.bralefen.views.common.ViewError

/**
 * Holds only view references and the presenter; the three dp sizes below are computed once through
 * Resource.dpToPx when the instance is built.
 */
class MinePrivilegeViewManager : MinePrivilegeContract.ViewManager {
    /**
     * Taken from the root view in bindViews and used for drawable lookups; while it is null those
     * lookups give null, so the matching backgrounds are cleared.
     */
    private var context: Context? = null
    private var presenter: MinePrivilegeContract.Presenter? = null
    private var loadingView: BlackBGViewLoading? = null
    private var errorView: ViewError? = null
    private var titleBarLayout: RelativeLayout? = null
    private var containerView: MinePrivilegeContainerView? = null
    private var labelView: BossClubLabelImageView? = null
    private var shadowLayout: MinePrivilegeShadowLayout? = null
    private var leftIcon: ImageView? = null
    private var rightIcon: ImageView? = null
    private var titleView: TextView? = null
    private var countView: TextView? = null
    private var countRow: View? = null
    private var bgIcon: ImageView? = null
    private var badgeIcon: ImageView? = null
    private var extraIcon: ImageView? = null
    private var avatarView: SimpleDraweeView? = null
    private var firstListView: View? = null
    private var secondListView: View? = null
    private var dividerView: View? = null
    /**
     * itemSpacing is the height added for each list entry after the first; firstBaseHeight and
     * secondBaseHeight are the heights of a one-entry list for GROUP_FORE and GROUP_SECONDARY.
     */
    private val itemSpacing = Resource.dpToPx(83)
    private val firstBaseHeight = Resource.dpToPx(55)
    private val secondBaseHeight = Resource.dpToPx(45)
    private val imageLoader = FrescoImageLoader.getInstance()

    /**
     * Uses the app-wide display metrics, not the bound view's context, and adds 0.5 while keeping
     * a Float; at density 2.0, 12dp gives 24.5.
     */
    private fun dipToPx(dp: Float): Float {
        val displayMetrics = AppEnvLite.getContext().resources.displayMetrics
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) + 0.5).toFloat()
    }

    /**
     * A count of 0 hides countView; a positive count hides countRow and fills countView from the
     * R.string.G format with the number; a negative count changes nothing.
     */
    @Suppress("DEPRECATION")
    private fun showCount(privilegeCount: Int) {
        if (privilegeCount == 0) {
            countView?.visibility = View.GONE
        } else if (privilegeCount > 0) {
            countRow?.visibility = View.GONE
            countView?.text = StringUtilsLite.getString(R.string.G, privilegeCount.toString())
        }
    }

    /**
     * The six values are applied in this fixed order: background icon, badge icon, first list,
     * divider, extra icon, second list, so callers must pass View constants in the same order.
     */
    private fun setIconVisibilities(bgIconVisible: Int, badgeIconVisible: Int, firstListViewVisible: Int, dividerVisible: Int, extraIconVisible: Int, secondListViewVisible: Int) {
        bgIcon?.visibility = bgIconVisible
        badgeIcon?.visibility = badgeIconVisible
        firstListView?.visibility = firstListViewVisible
        dividerView?.visibility = dividerVisible
        extraIcon?.visibility = extraIconVisible
        secondListView?.visibility = secondListViewVisible
    }

    /**
     * Height grows by one itemSpacing per entry after the first: GROUP_FORE with 3 entries gives
     * 55 + 2 × 83 = 221dp in pixels. Any other listType leaves the height as it was, and
     * reassigning layoutParams makes the view take up the new height.
     */
    private fun setListHeight(listView: View?, listSize: Int, listType: Int) {
        val layoutParams = listView?.layoutParams
        when (listType) {
            GROUP_FORE -> layoutParams?.height = firstBaseHeight + (listSize - 1) * itemSpacing
            GROUP_SECONDARY -> layoutParams?.height = secondBaseHeight + (listSize- 1) * itemSpacing
        }
        listView?.layoutParams = layoutParams
    }

    /**
     * Each status picks one of three layouts: both lists with divider and extra icon, only the
     * first list, or only the second. The first list is sized from the obtained count and the
     * second from the not-obtained count. If both sizes are zero, it only logs. Status 2 also
     * shows badgeIcon, gives bgIcon drawable x, fills the first list with #DDDDDD and sizes it
     * with the GROUP_SECONDARY base. Any other status changes nothing.
     */
    @Suppress("DEPRECATION")
    private fun updateListLayout(statue: Int, validSize: Int, invalidSize: Int) {
        when (statue) {
            1 -> when {
                // With both lists in status 1, each height uses the GROUP_FORE base: 2 obtained
                // and 1 not-obtained give 138dp and 55dp.
                validSize > 0 && invalidSize > 0 -> {
                    setIconVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE)
                    setListHeight(firstListView, validSize, GROUP_FORE)
                    setListHeight(secondListView, invalidSize, GROUP_FORE)
                }
                validSize > 0 && invalidSize == 0 -> {
                    setIconVisibilities(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
                    setListHeight(firstListView, validSize, GROUP_FORE)
                }
                // Only the second list is resized here; the hidden first list keeps the height
                // from any earlier call.
                validSize == 0 && invalidSize > 0 -> {
                    setIconVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE)
                    setListHeight(secondListView, invalidSize, GROUP_FORE)
                }
                else -> LivingLog.logInfo(TAG, "status = 1 : date is null or error")
            }
            2 -> when {
                validSize > 0 && invalidSize > 0 -> {
                    setIconVisibilities(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE)
                    // This background and the fill below are set only for status 2; a later status
                    // 1 call does not restore the previous ones.
                    bgIcon?.background = context?.resources?.getDrawable(R.drawable.x)
                    firstListView?.setBackgroundColor(Color.parseColor("#DDDDDD"))
                    setListHeight(firstListView, validSize, GROUP_SECONDARY)
                    setListHeight(secondListView, invalidSize, GROUP_FORE)
                }
                validSize > 0 && invalidSize == 0 -> {
                    setIconVisibilities(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE)
                    bgIcon?.background = context?.resources?.getDrawable(R.drawable.x)
                    firstListView?.setBackgroundColor(Color.parseColor("#DDDDDD"))
                    setListHeight(firstListView, validSize, GROUP_SECONDARY)
                }
                validSize == 0 && invalidSize > 0 -> {
                    setIconVisibilities(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE)
                    setListHeight(secondListView, invalidSize, GROUP_FORE)
                }
                else -> LivingLog.logInfo(TAG, "status = 2 : date is null or error")
            }
        }
    }

    /**
     * Status 1 and 2 each set both side icon drawables and the title colour. Only status 2 sets a
     * shadow colour, so a later switch back to 1 keeps that shadow. Other values only log.
     */
    @Suppress("DEPRECATION")
    private fun updateStatusStyle(statue: Int) {
        when (statue) {
            1 -> {
                leftIcon?.background = context?.resources?.getDrawable(R.drawable.y)
                rightIcon?.background = context?.resources?.getDrawable(R.drawable.v)
                titleView?.setTextColor(Color.parseColor("#8E4B29"))
            }
            2 -> {
                leftIcon?.background = context?.resources?.getDrawable(R.drawable.z)
                rightIcon?.background = context?.resources?.getDrawable(R.drawable.w)
                titleView?.setTextColor(Color.parseColor("#595C61"))
                shadowLayout?.setShadowColor(Color.parseColor("#FEB7BABF"))
            }
            else -> LivingLog.logInfo("MinePrivilegeViewManager", "statue error")
        }
    }

    /**
     * Stores the root context, then looks up each child by id; the loading view gets a white
     * background and the title bar starts fully transparent.
     */
    override fun bindViews(view: View) {
        context = view.context

        loadingView = view.findViewById(R.id.l)
        loadingView?.setBackgroundColor(Color.WHITE)

        errorView = view.findViewById(R.id.T)

        titleBarLayout = view.findViewById(R.id.V0)
        // mutate gives this view its own drawable state, so the alpha does not reach other users
        // of the same background resource; 0 matches a scroll position of 0.
        titleBarLayout?.background?.mutate()?.alpha = 0

        val scrollView = view.findViewById<NestedScrollView>(R.id.e1)
        // Fade the title bar background in over the first 57px of scrolling
        @Suppress("DEPRECATION")
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener {
            // For example, scrollY 28 gives 125, while scrollY 114 gives 510, which is cut to 255
            // below.
            _, _, scrollY, _, _ ->
            var alpha = (scrollY / 57.0 * 255).toInt()
            if (alpha > 255) { alpha = 255 }
            // Reads the title bar through getTitleBarLayout at each scroll event rather than
            // capturing it.
            getTitleBarLayout()?.background?.mutate()?.alpha = alpha
        })
        // View outlines and clipToOutline exist only from API 21, so older devices keep square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scrollView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(originView: View, outline: Outline) {
                    // Built from the view's current size each time the outline is requested, so
                    // the rounded 12dp corners follow resizes.
                    outline.setRoundRect(0, 0, originView.width, originView.height, dipToPx(12.0f))
                }
            }
            scrollView.clipToOutline = true
        }

        containerView = view.findViewById(R.id.u0)
        avatarView = view.findViewById(R.id.J1)
        labelView = view.findViewById(R.id.m0)
        shadowLayout = view.findViewById(R.id.b1)
        leftIcon = view.findViewById(R.id.o1)
        rightIcon = view.findViewById(R.id.z1)
        titleView = view.findViewById(R.id.Q1)
        countView = view.findViewById(R.id.v1)
        countRow = view.findViewById(R.id.P1)
        bgIcon = view.findViewById(R.id.i0)
        badgeIcon = view.findViewById(R.id.j0)
        extraIcon = view.findViewById(R.id.k0)
        firstListView = view.findViewById(R.id.M1)
        secondListView = view.findViewById(R.id.N1)
        dividerView = view.findViewById(R.id.O1)
    }

    override fun getLayoutId(): Int = R.layout.o

    override fun setPresenter(presenter: MinePrivilegeContract.Presenter) {
        this.presenter = presenter
    }

    fun getTitleBarLayout(): RelativeLayout? = titleBarLayout

    override fun setLoadingVisible(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden loading view takes no space; the error view
        // below behaves the same.
        loadingView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setErrorVisible(show: Boolean) {
        errorView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * List heights come from the page info lists, not from privilegeCount, which only feeds the
     * count text. For example, status 2 with 3 obtained and 0 not-obtained shows only the first
     * list, at 45 + 2 × 83 = 211dp.
     */
    override fun showPrivileges(pageInfo: MinePrivilegePageInfo, privilegeCount: Int, groupChat: GroupChat?, bossClubController: BossClubController?) {
        val validList = pageInfo.obtained
        val invalidList = pageInfo.notObtained
        val statue = pageInfo.status
        val validSize = validList.size
        val invalidSize = invalidList.size

        containerView?.populate(validList, invalidList, statue, groupChat, bossClubController)

        updateStatusStyle(statue)
        showCount(privilegeCount)
        updateListLayout(statue, validSize, invalidSize)
    }

    /**
     * Touches only the avatar and label views, so it does not depend on showPrivileges having run.
     */
    override fun setAvatarAndLabel(avatar: String, label: BossClubLabelView.BossClubLabel) {
        imageLoader.loadImage(avatarView, avatar, "boss_club")
        labelView?.bindLabel(label)
    }

    companion object {
        private val TAG = MinePrivilegeViewManager::class.java.simpleName

        /**
         * These select the base height in setListHeight; they are separate from the page status,
         * even though both use 1 and 2.
         */
        private const val GROUP_FORE = 1

        private const val GROUP_SECONDARY = 2
    }
}
