/*
 * Presents a horizontal strip of three filter items, and keeps the chosen index in
 * PreferenceManagerLite through the companion's savedIndex and saveIndex. A tap goes through
 * onClick to selectItem, which moves the highlight, notifies the MagiclightListener and saves the
 * index. The two global layout listeners, window visibility and refresh all call scrollToSelected.
 * That method reselects the saved index and scrolls the strip until the item is inside the
 * viewport, so each of these paths fires the listener again. setLandscape rebinds icons and labels
 * and resizes every item for the orientation.
 */
package com.bralefen.live.hd

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bralefen.baseui.R
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.DisplayUtils

class ChooseMagiclightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    RelativeLayout(context, attrs, defStyle), View.OnClickListener {

    private var scrollView: HorizontalScrollView? = null
    private var itemContainer: LinearLayout? = null
    private var selectedIndex = 0

    private var scrollViewWidth = 0
    private var containerWidth = 0
    /**
     * This starting width is replaced by updateItemSize for each orientation and by the measured
     * width in scrollToSelected.
     */
    private var itemWidth = DisplayUtils.dpToPx(56f).toInt()
    /**
     * Starts at 0, so the first selectItem call clears the highlight on item 0 before it
     * highlights the new item.
     */
    private var lastSelected = 0
    private var listener: MagiclightListener? = null
    /**
     * Defaults to true, but initView at once calls setLandscape(false), so a new view starts with
     * portrait sizing.
     */
    private var landscape = true

    init {
        initView(context)
        scrollView!!.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                scrollView?.let {
                    // Acts only when the measured width differs from the cached one, so layout
                    // passes that leave the size unchanged do not rescroll or reselect.
                    it.width.takeIf { w -> w != scrollViewWidth }?.also { newWidth ->
                        scrollToSelected(true)
                        scrollViewWidth = newWidth
                    }
                }
            }
        })
        itemContainer!!.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                itemContainer?.let {
                    it.width.takeIf { w -> w != containerWidth }?.also { newWidth ->
                        scrollToSelected(true)
                        containerWidth = newWidth
                    }
                }
            }
        })
    }

    interface MagiclightListener {
        fun onItemSelected(index: Int)
        fun onItemToggled(selected: Boolean)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.m0, this)
        scrollView = findViewById(R.id.i2)
        itemContainer = findViewById(R.id.P1)
        setLandscape(false)
    }

    private fun selectItem(index: Int) {
        var index = index
        // An out-of-range index falls back to 0, the no-effect entry. For example, a stored value
        // of 5 with three items becomes 0.
        if (index < 0 || index >= buttonIds.size) {
            index = 0
        }
        selectedIndex = index
        findViewById<FilterItemView>(buttonIds[lastSelected]).highlight(false)
        findViewById<FilterItemView>(buttonIds[selectedIndex]).highlight(true)
        lastSelected = selectedIndex
        if (listener != null) {
            // Index 0 is reported as the effect being switched off, not as a selection.
            if (index == 0) {
                listener?.onItemToggled(false)
            } else {
                listener?.onItemSelected(index)
            }
        }
        saveIndex(index)
    }

    private fun scrollToSelected(initialLoad: Boolean) {
        // Reapplies the stored index first, which notifies the listener and saves the index again,
        // even if the scroll below returns early.
        selectItem(savedIndex)
        if (scrollView == null || itemContainer == null) {
            return
        }
        val containerWidth = itemContainer!!.width
        // The container has no width before its first layout, so scrolling waits until a layout
        // listener calls back.
        if (containerWidth == 0) {
            return
        }
        // Derives the item width from the measured container, assuming all items are equal: a
        // 504px container gives 168px.
        itemWidth = itemContainer!!.width / buttonIds.size
        val left = scrollView!!.scrollX
        val right = scrollView!!.scrollX + scrollView!!.width
        // The scroll is left alone only when the item lies strictly inside the viewport. With
        // itemWidth 168, index 2 spans 336 to 504, so a 400px viewport at scrollX 0 fails the test
        // and scrolls to 336.
        if (savedIndex * itemWidth > left && savedIndex * itemWidth + itemWidth < right) {
            return
        }
        scrollView!!.scrollX = savedIndex * itemWidth
    }

    /**
     * Landscape items are 42x60dp and portrait items are 56x74dp. Reassigning layoutParams makes
     * the item request a new layout.
     */
    fun updateItemSize(itemView: FilterItemView) {
        if (landscape) {
            itemView.apply {
                (layoutParams as ViewGroup.LayoutParams).apply {
                    width = DisplayUtils.dpToPx(42f)
                    height = DisplayUtils.dpToPx(60f)
                }
                layoutParams = layoutParams
            }
            itemWidth = DisplayUtils.dpToPx(42f)
        } else {
            itemView.apply {
                (layoutParams as ViewGroup.LayoutParams).apply {
                    width = DisplayUtils.dpToPx(56f)
                    height = DisplayUtils.dpToPx(74f)
                }
                layoutParams = layoutParams
            }
            itemWidth = DisplayUtils.dpToPx(56f)
        }
    }

    fun refresh() {
        scrollToSelected(false)
    }

    //方向发生改变时，需要重新渲染内容
    fun setLandscape(isLand: Boolean) {
        landscape = isLand
        // labels, buttonIds and buttonIcons are read with the same index, so all three arrays must
        // keep the same length. A stored index outside the range leaves every item unhighlighted
        // here.
        for (i in buttonIds.indices) {
            val itemView = findViewById<FilterItemView>(buttonIds[i])
            itemView.bind(buttonIcons[i], labels[i])
            itemView.setOnClickListener(this)
            if (savedIndex == i) {
                itemView.highlight(true)
            } else {
                itemView.highlight(false)
            }
            itemView.setCompact(isLand)
            updateItemSize(itemView)
        }
    }

    fun setListener(magiclightListener: MagiclightListener) {
        this.listener = magiclightListener
    }

    fun setHandler(handler: Handler?) {}
    override fun onClick(v: View) {
        // Maps the clicked view's id to its position. Ids not in buttonIds are ignored.
        for (i in buttonIds.indices) {
            if (v.id == buttonIds[i]) {
                selectItem(i)
                break
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Each time the window becomes visible, the stored selection is reapplied and scrolled
        // into view.
        if (View.VISIBLE == visibility) {
            refresh()
        }
    }

    companion object {
        /**
         * Position 0 here is the entry that selectItem reports as off.
         */
        private val labels = arrayOf("无效果", "夏日", "梦幻")
        private val buttonIds = intArrayOf(
            R.id.f2,
            R.id.g2,
            R.id.h2
        )
        private val buttonIcons = intArrayOf(
            R.drawable.q0,
            R.drawable.r0,
            R.drawable.s0,
        )

        /**
         * Reads the preferences on every access, so a change made elsewhere is picked up on the
         * next layout, refresh or visibility change.
         */
        val savedIndex: Int
            get() = PreferenceManagerLite.getMagiclightIndex()

        fun saveIndex(index: Int) {
            PreferenceManagerLite.setMagiclightIndex(index)
        }
    }
}
