/*
 * Shows PRoomCtrlIconBean items as tappable icon cells in a RecyclerView and passes taps to one
 * shared callback. Each cell gets a view holder that binds the bean in setModel and sends the
 * bound bean to the adapter's callback when the cell is clicked.
 */
package com.prinono.zego.linkapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.ixvavan.kuaiya.R
import com.prinono.zego.linkapp.bean.PRoomCtrlIconBean

class PRoomCtrlIconsAdapter : BaseRVAdapter<PRoomCtrlIconBean>() {

    /**
     * Read at click time, so it can be set or replaced after holders exist; while it is null, taps
     * are ignored.
     */
    var callback: PRoomCtrlIconsCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.aei, parent , false)
        return CtrlItemViewHolder(view)
    }

    /**
     * Inner so that onClick can reach the adapter's callback.
     */
    inner class CtrlItemViewHolder(itemView: View) : BaseRVAdapter.BaseViewHolder<PRoomCtrlIconBean>(itemView), View.OnClickListener {

        private var model: PRoomCtrlIconBean? = null

        private var iconView: ImageView? = null
        private var textView: TextView? = null

        init {
            itemView.setOnClickListener(this@CtrlItemViewHolder)
            iconView = itemView.findViewById(R.id.b9k)
            textView = itemView.findViewById(R.id.e4m)
        }

        override fun setModel(model: PRoomCtrlIconBean?, position: Int) {
            this.model = model
            // A null model is stored, but the views keep whatever they showed before.
            model?: return
            // A disabled bean disables the whole cell, which stops Android from delivering its
            // clicks.
            itemView.isEnabled = model.isEnabled
            iconView?.setImageResource(model.iconImgRes)
            textView?.setText(model.iconText)
        }

        override fun onClick(view: View?) {
            callback?:return
            model?: return
            callback?.onIconClicked(model!!)
        }
    }

}
