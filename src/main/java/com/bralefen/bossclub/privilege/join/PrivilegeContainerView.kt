/*
 * Shows privilege icons as a vertical stack of horizontal rows with four icons per row. setIcons2
 * stores the list, clears the current children, splits the list with chunkIntoRows and adds one
 * buildRow result for each chunk. onMeasure recomputes itemSpacing from the measured width, but
 * margins are read only while rows are built, so a new spacing shows only on rows built later. The
 * icon list is saved into SavedState and restored through setIcons2, which rebuilds the rows.
 */
package com.bralefen.bossclub.privilege.join

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.R
import com.bralefen.resources.utils.Resource

class PrivilegeContainerView : LinearLayout {
    /**
     * Right margin between icons in a row. It starts at 23 dp and is replaced on every measure.
     */
    private var itemSpacing = Resource.dpToPx(23)
    private var rowSpacing = Resource.dpToPx(18)
    /**
     * The last list passed to setIcons2, kept only for saving state. It is null until the first
     * call.
     */
    private var icons: List<PrivilegeIcon>? = null
    /**
     * Width of one icon cell, used only in the spacing formula.
     */
    private var iconWidth = Resource.dpToPx(60)

    private val imageLoader = FrescoImageLoader.getInstance()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
    }

    // Splits the icons into rows of four; the last row holds the remainder.
    private fun chunkIntoRows(icons: List<PrivilegeIcon>): List<List<PrivilegeIcon>> {
        val size = icons.size
        val step = size / 4
        val remainder = size % 4
        // For example, 10 icons give step 2, remainder 2 and three rows of 4, 4 and 2. An empty
        // list gives no rows.
        val rowCount = step + if (remainder == 0) 0 else 1
        val lists = ArrayList<List<PrivilegeIcon>>(rowCount)
        for (rowIndex in 0 until rowCount) {
            val cellCount = if (rowIndex == rowCount - 1 && remainder != 0) remainder else 4
            val list = ArrayList<PrivilegeIcon>(cellCount)
            for (cellIndex in 0 until cellCount) {
                list.add(icons[rowIndex * 4 + cellIndex])
            }
            lists.add(list)
        }
        return lists
    }

    private fun buildRow(icons: List<PrivilegeIcon>): LinearLayout {
        val inflater = LayoutInflater.from(context)
        val row = LinearLayout(context)
        val count = icons.size
        icons.forEachIndexed { index, icon ->
            val view = inflater.inflate(R.layout.item_privilege_icon, row, false)
            // The last icon gets no right margin, so no spacing trails the row.
            if (index != count - 1) {
                (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, itemSpacing, 0)
            }
            val avatarView = view.findViewById<SimpleDraweeView>(R.id.privilege_icon)
            imageLoader.loadImage(avatarView, icon.icon, "boss_club")
            val nameView = view.findViewById<TextView>(R.id.privilege_name)
            nameView.text = icon.name
            row.addView(view)
        }
        return row
    }

    fun setIcons2(
        icons: List<PrivilegeIcon>
    ) {
        this.icons = icons

        // Clearing first lets repeated calls, including the call made on restore, replace the rows
        // instead of appending to them.
        removeAllViews()

        val chunkIntoRows = chunkIntoRows(icons)
        chunkIntoRows.forEachIndexed { index, icons ->
            val row = buildRow(icons)
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Every row, the last one included, gets the same bottom margin.
            layoutParams.setMargins(0, 0, 0, rowSpacing)
            addView(row, layoutParams)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The normal measure runs first so that measuredWidth is set. With a width of 1080 px and
        // icons of 180 px, spacing becomes (1080 - 720) / 3 = 120 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Spread four icons per row evenly across the measured width.
        itemSpacing = (measuredWidth - iconWidth * 4) / 3
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // State of any other type goes straight to the parent.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Rebuilds the rows from the saved icons. Nothing is rebuilt when no icons were saved.
        state.icons?.toList()?.let { this.setIcons2(it) }
    }

    override fun onSaveInstanceState(): Parcelable {
        val parcelable = super.onSaveInstanceState()
        return SavedState(parcelable).apply {
            icons = this@PrivilegeContainerView.icons?.toTypedArray()
        }
    }

    class SavedState : BaseSavedState {
        var icons: Array<PrivilegeIcon>? = null

        constructor(source: Parcel) : super(source) {
            // Reads back what writeToParcel wrote, using PrivilegeIcon's class loader so the
            // parcelled icons can be recreated.
            icons = source.readArray(PrivilegeIcon::class.java.classLoader)
                ?.map { it as PrivilegeIcon }
                ?.toTypedArray()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeArray(icons)
        }

        override fun toString(): String {
            return "SavedState(icons=${icons?.contentToString()})"
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up
             * by name.
             */
            @field:JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<out SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
