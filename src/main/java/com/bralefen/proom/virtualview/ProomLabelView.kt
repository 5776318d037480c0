/*
 * Shows text in a plain TextView. createView makes and keeps the view, and bindProps copies the
 * size, colour, gravity, typeface, line and width limits and the text from the props. Afterwards
 * onPropChanged updates only the text, keeping props.text in step with what is shown.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyLabelProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/** A text of the dynamic layout; its "text" comes from the props or from bound data. */
class ProomLabelView private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyLabelProps>(manager) {
    private var textView: TextView? = null

    override fun createView(context: Context): View? {
        return TextView(context).also { textView = it }
    }

    override fun bindProps(context: Context, props: ProomDyLabelProps, parent: ProomViewGroup<*>?) {
        // Nothing is bound when createView has not produced the view yet.
        val tv = textView ?: return
        // The props hold the size already in pixels, so it is set as px and no density scaling is
        // applied.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, props.textSizePx)
        tv.setTextColor(props.textColor.color)
        tv.gravity = props.androidGravity
        tv.typeface = props.typeface
        tv.maxLines = props.maxLines
        // A width of 0 or less leaves the TextView's own maximum width unchanged; 300, for
        // example, caps the text at 300 px.
        if (props.maxWidthPx > 0) {
            tv.maxWidth = props.maxWidthPx
        }
        // Any nonzero ellipsize value cuts overflowing text at its end; 0 leaves the TextView's
        // setting as it is.
        if (props.ellipsize != 0) {
            tv.ellipsize = TextUtils.TruncateAt.END
        }
        tv.text = props.text
    }

    override fun onPropChanged(prop: String, value: String?) {
        // Only "text" is handled, and it is set again even when unchanged; a null value becomes an
        // empty text.
        if (prop == "text") {
            props.text = value ?: ""
            textView?.text = props.text
        }
    }

    companion object {
        fun create(context: Context, manager: ProomLayoutManager, props: ProomDyLabelProps,
                   parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomLabelView =
            ProomLabelView(manager).apply {
                setup(context, props, parent)
                bindData(props.data)
            }
    }
}
