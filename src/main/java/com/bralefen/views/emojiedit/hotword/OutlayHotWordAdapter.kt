/*
 * RecyclerView adapter on BaseRVAdapter that shows each Hotword's displayText in a row and reports
 * taps through clickListener. Each holder keeps the Hotword last passed to setModel, and onClick
 * sends that one on, so a tap reaches the listener with the item the row currently shows.
 */
package com.bralefen.views.emojiedit.hotword

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.ixvavan.kuaiya.R

class OutlayHotWordAdapter: BaseRVAdapter<Hotword>() {

    var clickListener: OutlayHotWordClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.zf,parent,false)
        return HotWordViewHolder(view)
    }

    inner class HotWordViewHolder(itemView: View): BaseRVAdapter.BaseViewHolder<Hotword>(itemView), View.OnClickListener {

        private var hotword: Hotword? = null

        private var textView: TextView? = null

        init {
            itemView.setOnClickListener(this)
            textView = findViewById(R.id.ec0) as TextView?
        }

        override fun setModel(model: Hotword?, position: Int) {
            hotword = model
            // A null model is still stored, so later taps on that row do nothing because onClick
            // returns early.
            if (model == null) return
            textView?.text = model.displayText
        }

        override fun onClick(view: View?) {
            val curHotword = this.hotword ?: return
            clickListener?.onHotwordClick(curHotword)
        }
    }

    interface OutlayHotWordClickListener {
        fun onHotwordClick(hotword: Hotword?)
    }

}
