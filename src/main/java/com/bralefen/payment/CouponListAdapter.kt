package com.bralefen.payment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.payment.bean.CouponBean
import com.ixvavan.kuaiya.R

/**
 * Rows of CouponListView: one coupon each, with its title, condition and expiry. Tapping a usable
 * coupon hands it to the listener, which toggles it through CouponListView.toggleSelection; the
 * list then rebinds the row with payload 1, which redraws only the check mark.
 */
class CouponListAdapter : RecyclerView.Adapter<CouponListAdapter.CouponHolder>() {

    private val coupons = ArrayList<CouponBean>()
    private var listener: CouponListView.Listener? = null
    /** 0: coupons that can be picked for a payment; any other type only lists them. */
    private var type: Int = 0
    private var orderAmount: String = ""

    fun setType(type: Int) {
        this.type = type
        notifyDataSetChanged()
    }

    fun setOrderAmount(orderAmount: String) {
        this.orderAmount = orderAmount
        notifyDataSetChanged()
    }

    fun setListener(listener: CouponListView.Listener?) {
        this.listener = listener
    }

    fun setCouponList(list: List<CouponBean>) {
        coupons.clear()
        coupons.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = coupons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_list, parent, false)
        return CouponHolder(view)
    }

    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        val coupon = coupons[position]
        holder.titleView.text = coupon.title
        holder.descView.text = coupon.payDesc
        holder.expireView.text = if (coupon.expireTip.isNullOrEmpty()) coupon.expireAt else coupon.expireTip
        val usable = isUsable(coupon)
        holder.itemView.isEnabled = usable
        holder.itemView.alpha = if (usable) 1f else 0.5f
        holder.itemView.setOnClickListener(if (type == 0 && usable) View.OnClickListener { listener?.onCouponSelected(coupon) } else null)
        bindSelection(holder, coupon)
    }

    override fun onBindViewHolder(holder: CouponHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(1)) {
            bindSelection(holder, coupons[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun bindSelection(holder: CouponHolder, coupon: CouponBean) {
        holder.checkView.visibility = if (type == 0) View.VISIBLE else View.GONE
        holder.checkView.isSelected = coupon.isSelected
    }

    /** A coupon can be used when the order reaches its least amount; an unknown amount allows it. */
    private fun isUsable(coupon: CouponBean): Boolean {
        val amount = orderAmount.toFloatOrNull() ?: return true
        return amount >= coupon.leastConsumeAmount
    }

    class CouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.coupon_title)
        val descView: TextView = itemView.findViewById(R.id.coupon_desc)
        val expireView: TextView = itemView.findViewById(R.id.coupon_expire)
        val checkView: View = itemView.findViewById(R.id.coupon_check)
    }
}
