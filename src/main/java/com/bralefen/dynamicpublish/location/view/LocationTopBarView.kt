/*
 * Provides a top bar that inflates its own layout and styles it from custom XML attributes: the
 * bar color, the title text and color, and the right-side text and color. It forwards clicks on
 * the back icon, title and right text to one TopBarClickListener. All setup runs once from the
 * constructor. A listener can be set at any later time, and clicks that arrive before one is set
 * are ignored.
 */
package com.bralefen.dynamicpublish.location.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.dynamicpublish.R

class LocationTopBarView : RelativeLayout, View.OnClickListener {

    private var topBar: View? = null
    private var barColor: Int = 0
    private var backIcon: ImageView? = null
    private var title: String? = null
    private var titleView: TextView? = null
    private var titleColor: Int = 0
    private var rightText: String? = null
    private var rightView: TextView? = null
    private var rightColor: Int = 0

    private var clickListener: TopBarClickListener? = null

    /**
     * Only the XML inflation constructors exist, and each needs a non-null AttributeSet, so this
     * view is built from layout files.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet) {
        // Inflating with this view as the root adds the children directly to it, so every
        // findViewById call must come after this line.
        LayoutInflater.from(context).inflate(R.layout.n, this)
        topBar = findViewById(R.id.C0)
        backIcon = findViewById(R.id.A0)
        // The `!!` throws if the layout lacks this id; the right view uses safe calls, so the
        // layout may omit it.
        backIcon!!.setOnClickListener(this)
        titleView = findViewById(R.id.z0)
        titleView!!.setOnClickListener(this)
        rightView = findViewById(R.id.B0)
        rightView?.setOnClickListener(this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.LocationTopBarView)
        val attr_bar_color = R.styleable.LocationTopBarView_locationBarColor
        // When the attribute is missing from XML, the color resource is used as the default.
        barColor = array.getColor(attr_bar_color, context.resources.getColor(R.color.a))
        topBar!!.setBackgroundColor(barColor)

        val attr_title_str = R.styleable.LocationTopBarView_locationTitleText
        title = array.getString(attr_title_str)
        val attr_title_color = R.styleable.LocationTopBarView_locationTitleColor
        titleColor = array.getColor(attr_title_color, context.resources.getColor(R.color.j))
        // An empty or missing title makes the view INVISIBLE rather than GONE, so it still takes
        // up its space in the RelativeLayout.
        if (!TextUtils.isEmpty(title)) {
            titleView!!.visibility = View.VISIBLE
            titleView!!.text = title
            titleView!!.setTextColor(titleColor)
        } else {
            titleView!!.visibility = View.INVISIBLE
        }

        val attr_right_str = R.styleable.LocationTopBarView_locationRightText
        rightText = array.getString(attr_right_str)
        val attr_right_color = R.styleable.LocationTopBarView_locationRightColor
        rightColor = array.getColor(attr_right_color, context.resources.getColor(R.color.j))
        if (!TextUtils.isEmpty(rightText)) {
            rightView?.visibility = View.VISIBLE
            rightView?.text = rightText
            rightView?.setTextColor(rightColor)
        } else {
            rightView?.visibility = View.INVISIBLE
        }
        // Recycle only after every attribute has been read; the array must not be used afterwards.
        array.recycle()

    }

    /**
     * Lets callers change the right-side text or its visibility after setup; the result is null if
     * the layout has no such view.
     */
    fun getRightView(): TextView? {
        return rightView
    }

    interface TopBarClickListener {
        fun onBackClick(view: View?)
        fun onTitleClick(view: View?)
        fun onRightClick(view: View?)
    }

    fun setClickListener(listener: TopBarClickListener) {
        clickListener = listener
    }

    /**
     * Dispatches by view id, using the same three ids that got this listener in initViews; other
     * ids fall through silently.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.A0 -> {
                clickListener?.onBackClick(v)
            }
            R.id.z0 -> {
                clickListener?.onTitleClick(v)
            }
            R.id.B0 -> {
                clickListener?.onRightClick(v)
            }
        }
    }


}
