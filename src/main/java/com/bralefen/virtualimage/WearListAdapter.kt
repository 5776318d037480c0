/*
 * A RecyclerView adapter for wearable virtual goods, whose selection lives in each item's select
 * flag and in its check view. setData pre-selects every usable, unexpired item and reports their
 * ids in one batch call. Holders then draw the icon, border, tag and expiry, and flip selection on
 * click, reporting each change to the listener. compactMode only chooses which item layout new
 * holders inflate.
 */
package com.bralefen.virtualimage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.virtualimage.info.VirtualReceiveGoodsInfo
import com.bralefen.virtualimage.manager.VirtualGoodsListManager
import com.ixvavan.kuaiya.R

class WearListAdapter(context: Context, private var listener: OnSelectGoodsListener) :
    RecyclerView.Adapter<WearListAdapter.WearViewHolder>() {
    /**
     * Held by reference; setData and clearSelection change the select flag on these same item
     * objects.
     */
    private var data: MutableList<VirtualReceiveGoodsInfo>? = null
    private var context: Context = context
    private var compactMode = false

    interface OnSelectGoodsListener {
        fun onSelectChanged(selected: Boolean, goodsInfo: VirtualReceiveGoodsInfo?)
        fun onBatchSelected(goodsIds: MutableList<String>)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Clears every flag and redraws, but sends nothing to the listener.
     */
    fun clearSelection() {
        data?.forEach {
            it.select = false
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(hoder: WearViewHolder, position: Int) {
        data?.let {
            val goodsInfo = it[position]
            // A null item is not bound, so its holder keeps whatever an earlier position drew.
            goodsInfo?.let { hoder.bind(goodsInfo, listener) }
        }
    }

    override fun onCreateViewHolder(view: ViewGroup, viewType: Int): WearViewHolder {
        if (compactMode) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_wear_list_compact, view, false)
            return WearViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_wear_list, view, false)
            return WearViewHolder(view)
        }
    }

    fun setCompactMode(compact: Boolean) {
        compactMode = compact
        notifyDataSetChanged()
    }

    /**
     * Example: with item A usable, B expired and C rejected by canUseGoodsUnit, only A ends up
     * selected and onBatchSelected receives A's id. With no such item, the listener is not called.
     * A selected item with a null goodsId is flagged but not listed.
     */
    fun setData(data: MutableList<VirtualReceiveGoodsInfo>) {
        this.data = data
        val goodsIds = mutableListOf<String>()
        data.forEach {
            if (null != it) {
                if (VirtualGoodsListManager.getInstance().canUseGoodsUnit(it.goodsId) && !it.isExpire) {
                    it.select = true
                    it.goodsId?.run { goodsIds.add(this) }
                } else {
                    it.select = false
                }
            }
        }
        if (goodsIds.isNotEmpty()) {
            listener.onBatchSelected(goodsIds)
        }
        notifyDataSetChanged()
    }

    inner class WearViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val iconView: SimpleDraweeView = item.findViewById(R.id.virtual_live_wear_icon)
        private val checkView: ImageView = item.findViewById(R.id.virtual_live_wear_check)
        private val maskView: View = item.findViewById(R.id.virtual_live_wear_mask)
        private val tagView: TextView = item.findViewById(R.id.virtual_live_wear_tag)
        private val expireView: TextView = item.findViewById(R.id.virtual_live_wear_expire)
        private var goods: VirtualReceiveGoodsInfo? = null
        private var selectListener: OnSelectGoodsListener? = null

        fun getCheckView(): ImageView {
            return checkView
        }

        private fun applySelected(isSelected: Boolean) {
            checkView.setSelected(isSelected)
            selectListener?.onSelectChanged(isSelected, goods)
        }

        fun bind(goodsInfo: VirtualReceiveGoodsInfo, listener: OnSelectGoodsListener) {
            this.goods = goodsInfo
            this.selectListener = listener
            // A null icon clears the image so a recycled holder does not keep the previous item's
            // picture.
            if (goodsInfo.icon == null) iconView.setImageURI(null as String?)
            goodsInfo.icon?.run { FrescoImageLoader.getInstance().loadImage(iconView, this, "xunixingxiang") }
            applyBorder(goodsInfo.border, maskView)
            tagView.text = goodsInfo.expireTitle
            // Expired goods cannot be picked: the check is cleared and hidden, the expiry label is
            // shown, and the click handler is removed.
            if (goodsInfo.isExpire) {
                checkView.isSelected = false
                checkView.visibility = View.INVISIBLE
                expireView.visibility = View.VISIBLE
                itemView.setOnClickListener(null)
            } else {
                checkView.visibility = View.VISIBLE
                expireView.visibility = View.INVISIBLE
                // Usable goods mirror their select flag; unusable ones stay unchecked, and a toast
                // is shown each time such an item is bound.
                if (VirtualGoodsListManager.getInstance().canUseGoodsUnit(goodsInfo.goodsId)) {
                    checkView.isSelected = goodsInfo.select
                } else {
                    checkView.isSelected = false
                    ToastUtils.showToast(AppEnvLite.getContext(), "\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u8bd5\u7a7f\u8be5\u670d\u9970\uff0c\u8bf7\u5347\u7ea7\u7248\u672c\u540e\u518d\u6765\u8bd5\u7a7f")
                }
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (VirtualGoodsListManager.getInstance().canUseGoodsUnit(goodsInfo.goodsId)) {
                            // Both the flag and the check state are inverted, and the listener
                            // receives the check view's new state through applySelected.
                            goodsInfo.select = !goodsInfo.select
                            applySelected(!getCheckView().isSelected)
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), "\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u8bd5\u7a7f\u8be5\u670d\u9970\uff0c\u8bf7\u5347\u7ea7\u7248\u672c\u540e\u518d\u6765\u8bd5\u7a7f")
                        }
                    }
                })
            }
        }

        /**
         * Sets a 2dp stroke on the mask's GradientDrawable background, using the given colour when
         * it contains '#' and #f2f2f2 otherwise; a null colour leaves the border untouched. mutate
         * keeps the change from reaching other views that share the drawable's state. Parse
         * failures such as "#zz", or a background that is not a GradientDrawable, are caught and
         * printed, leaving the previous stroke.
         */
        private fun applyBorder(borderColor: String?, view: View) {
            try {
                borderColor?.run {
                    if (!TextUtils.isEmpty(this) && this.contains("#")) {
                        val outlineDrawable = view.background.mutate() as GradientDrawable
                        outlineDrawable.setStroke(DisplayUtils.dip2px(2.0f), Color.parseColor(this))
                        view.setBackgroundDrawable(outlineDrawable)
                    } else {
                        val outlineDrawable = view.background.mutate() as GradientDrawable
                        outlineDrawable.setStroke(DisplayUtils.dip2px(2.0f), Color.parseColor("#f2f2f2"))
                        view.setBackgroundDrawable(outlineDrawable)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
