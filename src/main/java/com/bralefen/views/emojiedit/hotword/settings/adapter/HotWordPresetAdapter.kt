/*
 * Backs a list of hot word presets with two row kinds: an add entry for beans whose isAdd is set,
 * and a text row for the rest that shows the preset's content with delete and edit buttons. Each
 * holder sends its clicks to the shared callback with the bean it last received. Add and delete
 * clicks also log a statistics event first. While callback is null, clicks only log.
 */
package com.bralefen.views.emojiedit.hotword.settings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.bralefen.env.AppEnvLite
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.views.emojiedit.hotword.settings.bean.HotWordPresetBean
import com.ixvavan.kuaiya.R

class HotWordPresetAdapter : BaseRVAdapter<HotWordPresetBean>() {

    /**
     * Every holder reads this when a click happens, so setting it also affects rows that were
     * already created.
     */
    var callback: HotWordPresetsCallback? = null

    interface HotWordPresetsCallback {
        fun onAdd(bean: HotWordPresetBean?)

        fun onDelete(bean: HotWordPresetBean?)

        fun onEdit(bean: HotWordPresetBean?)
    }

    /**
     * Items whose isAdd is true use type 1; everything else, including a null item, uses type 2.
     * onCreateViewHolder picks the layout from these two numbers.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item?.isAdd == true) {
            1
        } else {
            2
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val holder =
                    LayoutInflater.from(parent.context).inflate(R.layout.ab4, parent, false)
                AddTextViewHolder(holder)
            }
            2 -> {
                val holder =
                    LayoutInflater.from(parent.context).inflate(R.layout.ab5, parent, false)
                CommonTextViewHolder(holder)
            }
            else -> {
                val holder =
                    LayoutInflater.from(parent.context).inflate(R.layout.ab5, parent, false)
                CommonTextViewHolder(holder)
            }
        }

    }


    inner class CommonTextViewHolder(itemView: View?) :
        BaseRVAdapter.BaseViewHolder<HotWordPresetBean>(itemView), View.OnClickListener {
        /**
         * Holds the bean last passed to setModel, and clicks report it, so it stays null until a
         * bean is bound.
         */
        private var model: HotWordPresetBean? = null
        private var contentText: TextView? = null
        private var deleteView: ImageView? = null
        private var editView: ImageView? = null

        override fun setModel(bean: HotWordPresetBean?, position: Int) {
            model = bean
            contentText?.text = bean?.preset?.content
        }


        init {
            // Stretches the row to the full screen width taken from display metrics. If the
            // inflated view has no layout params, the width is left unchanged.
            val lp = itemView?.layoutParams
            lp?.width = AppEnvLite.getContext().resources.displayMetrics.widthPixels
            itemView?.layoutParams = lp
            contentText = findViewById(R.id.e81)
            deleteView = findViewById(R.id.b9m)
            deleteView?.setOnClickListener(this)
            editView = findViewById(R.id.b9r)
            editView?.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.b9m -> {
                    // The event is logged before the callback runs, so it is recorded even when no
                    // callback is set.
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_room_adddelete")
                    callback?.onDelete(model)
                }
                R.id.b9r -> {
                    callback?.onEdit(model)
                }
            }
        }

    }


    inner class AddTextViewHolder(itemView: View?) :
        BaseRVAdapter.BaseViewHolder<HotWordPresetBean>(itemView), View.OnClickListener {
        private var model: HotWordPresetBean? = null

        /**
         * The add row shows no bean data; it keeps the bean only to hand it to onAdd.
         */
        override fun setModel(bean: HotWordPresetBean?, position: Int) {
            model = bean
        }

        init {
            val view = findViewById<View?>(R.id.emr)
            view?.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.emr -> {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(),"public_room_addcopywriting")
                    callback?.onAdd(model)
                }
            }
        }

    }

}
