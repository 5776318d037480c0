/*
 * Shows fly-screen options as a list, drawing the lock overlay, icon and checked state for each
 * FlyBean. A click on an unlocked item shows its cost toast, moves the single check mark to it,
 * stores the choice with its position in FlyCommentManager's shared check bean and then tells the
 * listener. Locked items only show a toast. setFlyBeans swaps in a new list and redraws every row.
 */
package com.bralefen.views.emojiedit.liveflyscreenview

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R

class LiveFlyScreenAdapter : RecyclerView.Adapter<LiveFlyScreenAdapter.ViewHolder>() {
    private var flyBeans: ArrayList<FlyBean> = arrayListOf()
    var listener: Listener? = null
    override fun getItemCount(): Int {
        return flyBeans.size
    }

    /**
     * The bean is looked up by adapter position once, at bind time, and the click handler keeps
     * using that bean and position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val adapterPosition = holder.adapterPosition
        //可以放锁定 但是没有选中状态 直接在这里判断
        val bean = flyBeans[adapterPosition]
        holder.bind(bean)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A locked item shows a toast and never changes the selection or calls the
                // listener.
                if (bean.isLockState()) {
                    val toast = if (TextUtils.isEmpty(bean.click_toast)) {
                        StringUtils.getString(R.string.a8r, bean.limituserlevel)
                    } else {
                        "近期上线，敬请期待"
                    }
                    ToastUtils.showToast(v.context, toast)
                } else {
                    ToastUtils.showToast(v.context, StringUtils.getString(R.string.a8p, bean.card_amount, bean.amount))
                    //没选中
                    if (!bean.isCheck) {
                        resetChecked()
                        bean.isCheck = true
                        // The clicked view is marked selected directly; only the previously
                        // checked row is refreshed through notifyItemChanged.
                        v.isSelected = true
                        // The shared check bean is created once and then reused, so its item and
                        // position are overwritten before each save.
                        if (FlyCommentManager.getInstance().flyScreenCheckBean == null) {
                            FlyCommentManager.getInstance().flyScreenCheckBean = FlyScreenCheckBean()
                        }
                        FlyCommentManager.getInstance().flyScreenCheckBean.mFlyBean = bean
                        FlyCommentManager.getInstance().flyScreenCheckBean.position = adapterPosition
                        FlyCommentManager.getInstance().saveCheckBean(FlyCommentManager.getInstance().flyScreenCheckBean)
                    }
                    listener?.onFlyItemClick()
                }
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.z1, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Clears the first checked item it finds, refreshes that row and stops. This keeps one checked
     * item as long as no more than one was checked before.
     */
    private fun resetChecked() {
        if (flyBeans.isEmpty()) {
            return
        }
        kotlin.run {
            flyBeans.forEachIndexed { index, flyBean ->
                if (flyBean.isCheck) {
                    flyBean.isCheck = false
                    notifyItemChanged(index)
                    return@run
                }
            }
        }
    }

    /**
     * A null or empty list is ignored and the current items stay shown. Otherwise the old list is
     * emptied and the new one is kept by reference rather than copied.
     */
    fun setFlyBeans(flyBeans: ArrayList<FlyBean>?) {
        if (flyBeans.isNullOrEmpty()) {
            return
        }
        this.flyBeans.clear()
        this.flyBeans = flyBeans
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: FlyBean) {
            val mIcon = itemView.findViewById<SimpleDraweeView>(R.id.dbp)
            val mLockBackgroundView = itemView.findViewById<ImageView>(R.id.b6x)
            val mLockView = itemView.findViewById<ImageView>(R.id.b6w)
            //锁定状态
            mLockBackgroundView.visibility = if (data.isLockState()) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            mLockView.visibility = if (data.isLockState()) View.VISIBLE else View.INVISIBLE
            // A null or empty pic loads the built-in placeholder drawable instead of a remote
            // image.
            data.pic?.let {
                if (it.isNotEmpty()) {
                    FrescoImageLoader.getInstance().loadImage(mIcon, data.pic, "proom")
                } else {
                    FrescoImageLoader.getInstance().loadResource(mIcon, R.drawable.aq0)
                }
            } ?: kotlin.run { FrescoImageLoader.getInstance().loadResource(mIcon, R.drawable.aq0) }
            // Locked items get no background drawable. The selected state follows isCheck, so rows
            // redrawn after resetChecked lose their highlight.
            itemView.setBackgroundResource(if (data.isLockState()) 0 else R.drawable.l8)
            itemView?.isSelected = data.isCheck
        }
    }


    interface Listener {
        fun onFlyItemClick()
    }
}
