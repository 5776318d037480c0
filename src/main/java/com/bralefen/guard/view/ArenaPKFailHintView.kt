/*
 * Shows a vertical list of fail hints for a virtual PK result and sends taps on a hint's action to
 * a listener. The owner sets failHints and listener, then calls updateVisibility, which hides the
 * view for a null or empty list and otherwise shows it and rebinds every row from the current
 * list. Each row is a VirtualArenaPKFailHintView that hands its hint's actionType to the listener
 * and logs a statistics event when tapped.
 */
package com.bralefen.guard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.guard.dialog.VirtualResultListener
import com.bralefen.guard.dialog.view.VirtualArenaPKFailHintView
import com.bralefen.resources.utils.Resource
import com.bralefen.statistics.EventAgentWrapper
import com.ixvavan.kuaiya.R

class ArenaPKFailHintView(context: Context, attributeSet: AttributeSet):LinearLayout(context, attributeSet) {

    var listener: VirtualResultListener? = null

    /**
     * The adapter reads this list directly, so a new or changed list only appears once
     * updateVisibility is called.
     */
    var failHints:ArrayList<VirtualPKInfo.FailHint>? = null

    private val adapter = object: RecyclerView.Adapter<FailHintHolder>(){

        override fun getItemCount(): Int {
            return failHints?.size ?: 0
        }

        override fun onBindViewHolder(holder: FailHintHolder, position: Int) {
            failHints?.get(position)?.let{
                holder.bind(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FailHintHolder {
            val view = VirtualArenaPKFailHintView(context)
            // Each row fills the width and is fixed at 27dp high.
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, Resource.dpToPx(27))
            return FailHintHolder(view)
        }

    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_arenapk_fail_hint, this, true)
        view.findViewById<RecyclerView>(R.id.arenapk_fail_hint_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ArenaPKFailHintView.adapter
        }
        orientation = VERTICAL
        setBackgroundColor(resources.getColor(com.qihoo.qchat.R.color.color_ffffff_alpha10))
    }

    inner class FailHintHolder(private val v: VirtualArenaPKFailHintView): RecyclerView.ViewHolder(v) {

        fun bind(data: VirtualPKInfo.FailHint){
            v.bindHint(data)
            // The click handler is set again on every bind, so a recycled row always acts on the
            // hint it shows now. A hint with a null or empty actionType ignores the tap: there is
            // no listener call and no event.
            v.actionView.setOnClickListener {
                if(!data.actionType.isNullOrEmpty()){
                    listener?.onResult(data.actionType)
                    val eventMaps = hashMapOf("name" to data.btnTitle)
                    EventAgentWrapper.onEvent(context, "arena_result_tips", eventMaps)
                }
            }
        }

    }

    /**
     * Call this after setting failHints. For example, 3 hints make the view VISIBLE and rebind 3
     * rows, while null or an empty list sets GONE without notifying the adapter.
     */
    fun updateVisibility() {
        if (failHints?.isNotEmpty() == true) {
            visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        } else {
            visibility = View.GONE
        }
    }


}
