/*
 * Shows a list of styled text rows, each built in code as a TextView rather than inflated from a
 * layout, with alternating backgrounds by position. Callers replace, append to or clear the
 * backing list, and every change rebinds all rows through notifyDataSetChanged.
 */
package com.bralefen.guard.fragment

import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.resources.utils.Resource
import com.qihoo.qchat.R

/**
 *  竞技场PK回合描述Adapter
 */
class ArenaPKRoundDiscripeAdapter (

): RecyclerView.Adapter<ArenaPKRoundDiscripeAdapter.DiscripeViewHolder>() {

    private var items: MutableList<SpannableStringBuilder> = ArrayList()
    private var horizontalPadding = Resource.dpToPx(10)
    private var verticalPadding = Resource.dpToPx(5)

    fun setData(list: MutableList<SpannableStringBuilder>) {
        // Keeps the caller's list by reference, not a copy, so addData and clear later change that
        // same list.
        items = list
        notifyDataSetChanged()
    }
    fun addData(data: SpannableStringBuilder) {
        items.add(data)
        // A full rebind is used, so every row's striped background is set again from its current
        // position.
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): DiscripeViewHolder {
        val textView: AppCompatTextView = AppCompatTextView(parent.context)
        textView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // DIP units keep the text size fixed, so it does not grow or shrink with the user's font
        // scale setting, unlike SP.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        textView.setLineSpacing(Resource.dpToPxFloat(2f).toFloat(), 1.0f)
        // breakStrategy only exists from API 23 (M); on older devices the platform's default line
        // breaking is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }

        return DiscripeViewHolder(textView)
    }

    override fun onBindViewHolder(holder: DiscripeViewHolder, position: Int) {
        holder.bindData(items[position], position)
    }

    inner class DiscripeViewHolder(view: TextView): RecyclerView.ViewHolder(view) {

        private val textView: TextView = view

        fun bindData(data: SpannableStringBuilder, position: Int) {
            textView.setText(data, TextView.BufferType.SPANNABLE)

            // Even positions get one background and odd positions get the other, so rows
            // alternate; for example, position 3 gives 3 % 2 = 1, which picks the second shape.
            if (position % 2 == 0) {
                textView.setBackgroundResource(R.drawable.shape_round2_13141d)
            } else {
                textView.setBackgroundResource(R.drawable.shape_round2_170f0f)
            }
        }
    }
}
