/*
 * Builds a profile-page function row by inflating its layout and then applying three styleable
 * attributes: the name text, whether the divider line shows, and an optional layout inflated into
 * the right-hand area. Any exception while applying them is swallowed, so attributes handled after
 * the failing step are not applied.
 */
package com.bralefen.profile.me.my

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R.styleable
import com.ixvavan.kuaiya.R

/**
 * 我的页 -> 功能项
 */
class MyFunctionItemView : LinearLayout {

    private val itemType = 1

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.my_function_item_view, this, true)

        val nameView = findViewById<TextView>(R.id.tv_name)


        val typedArray = context.obtainStyledAttributes(attrs, styleable.MyFunctionItemView, defStyleAttr, 0)
        try {
            // Index 2 of the MyFunctionItemView styleable is the row title.
            nameView.text = typedArray.getText(2)

            val lineView = findViewById<View>(R.id.line)
            // The divider stays visible unless the attribute is explicitly set to false.
            val hasLine = typedArray.getBoolean(1, true)
            lineView.visibility = if (hasLine) View.VISIBLE else View.GONE

            // A resource id of 0 means no extra layout was given, so nothing is added.
            val iconId = typedArray.getResourceId(0, 0)
            if (iconId != 0) {
                val rightLayout = findViewById<LinearLayout>(R.id.layout_right)
                // Passing rightLayout as parent only supplies layout params; the view is attached
                // by addView at index 1, after the first existing child, so layout_right must
                // already hold at least one child.
                val iconView = inflater.inflate(iconId, rightLayout, false)
                rightLayout.addView(iconView, 1)
            }
        } catch (e: Exception) {

        } finally {
            typedArray.recycle()
        }
    }
}
