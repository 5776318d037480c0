/*
 * Shows a bottom-sheet dialog that lists coupons for an order and passes selection changes on to
 * the payment flow. newInstance stores the order amount and coupon code as arguments. onCreate
 * reads them back and registers on the event bus, and onViewCreated hands them to a CouponListView
 * before starting the load. The list's Listener swaps between the list and the error view, and on
 * a tap either requests a discount or posts a CouponCancelEvent. That event comes back to this
 * fragment's own subscriber, which stays registered from onCreate to onDestroy.
 */
package com.bralefen.payment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.payment.bean.CouponBean
import com.bralefen.payment.bean.CouponCancelEvent
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.ViewError
import com.ixvavan.kuaiya.R

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CouponListDialogFragment : BottomSheetDialogFragment() {

    private var listView: CouponListView? = null
    private var errorView: ViewError? = null

    private var couponCode: String = ""
    private var orderAmount: String = ""

    /**
     * If the event arrives before onViewCreated, listView is still null and nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CouponCancelEvent?) {
        listView?.clearSelection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val seeCoupon: TextView = view.findViewById(R.id.tv_subTitle)
        seeCoupon.text = PreferenceManager.getCouponListSubTitle()
        val seeCouponHelp: ImageView = view.findViewById(R.id.iv_subTitle_help)
        seeCouponHelp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val seeCouponTips: String = PreferenceManager.getCouponListTips()
                // An empty stored tip shows no toast.
                if (!TextUtils.isEmpty(seeCouponTips)) {
                    ToastUtils.showToast(activity, seeCouponTips)
                }
            }
        })
        errorView = view.findViewById(com.qihoo.qchatkit.R.id.error_view)
        errorView?.setViewStyle(0)
        // Retry repeats the initial "NORMAL" load, and onLoaded or onNetworkError then decides
        // which view is visible.
        errorView?.retryText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listView?.loadCoupons("NORMAL")
            }
        })
        listView = view.findViewById(R.id.coupon_list_view)
        listView?.type = 0
        // The code must reach the list before loadCoupons runs, because only setCoupons applies it
        // as a preselection. onCreate has already filled both fields by this point.
        listView?.setSelectedCouponCode(couponCode)
        listView?.orderAmount = orderAmount
        listView?.setListener(object : CouponListView.Listener {
            override fun onLoaded() {
                errorView?.visibility = View.GONE
                listView?.visibility = View.VISIBLE
            }

            override fun onEmpty() {

            }

            override fun onCouponSelected(couponInfo: CouponBean) {
                listView?.toggleSelection(couponInfo)
                // This reads the flag after toggleSelection has flipped the listed bean with the
                // same couponCode. Selecting asks the server for a discount, and deselecting posts
                // a cancel.
                if (couponInfo.isSelected) {
                    listView?.discountCalculation(orderAmount, couponInfo.couponCode)
                } else {
                    // This fragment also receives the event in onEventMainThread, which clears any
                    // selection that is left.
                    EventBusManager.getInstance().getEventBus().post(CouponCancelEvent())
                }
            }

            override fun onNetworkError() {
                errorView?.visibility = View.VISIBLE
                listView?.visibility = View.GONE
            }

            override fun onDiscountChanged(discount: Float, couponCode: String) {

            }
        })
        listView?.loadCoupons("NORMAL")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eventBusManager: EventBusManager = EventBusManager.getInstance()
        // Registration is guarded because greenrobot EventBus throws when the same subscriber
        // registers twice. The matching unregister is in onDestroy.
        if (!eventBusManager.getEventBus().isRegistered(this)) {
            val eventBusManager2: EventBusManager = EventBusManager.getInstance()
            eventBusManager2.getEventBus().register(this)
        }
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        // A missing argument becomes an empty string, and an empty coupon code means nothing is
        // preselected.
        couponCode = arguments?.getString(KEY_COUPONCODE) ?: ""
        orderAmount = arguments?.getString(KEY_ORDERRMB) ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        val eventBusManager: EventBusManager = EventBusManager.getInstance()
        if (eventBusManager.getEventBus().isRegistered(this)) {
            val eventBusManager2: EventBusManager = EventBusManager.getInstance()
            eventBusManager2.getEventBus().unregister(this)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return CouponListDialog(context!!, getTheme())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment builds the dialog before onCreateView, so it is normally available here.
        // ADJUST_NOTHING stops the soft keyboard from resizing or panning the sheet.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        val root: View = inflater.inflate(R.layout.dialog_coupon_list, container, false)
        return root
    }

    inner class CouponListDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.setWindowAnimations(com.qihoo.qchatkit.R.style.DialogAnimation)
        }
    }

    companion object {

        private const val KEY_COUPONCODE: String = "coupon_code"
        private const val KEY_ORDERRMB: String = "order_amount"

        /**
         * For example, newInstance("100", "") opens with no coupon preselected and sends "100" as
         * orderAmount in any discount request.
         */
        @JvmStatic
        fun newInstance(orderRmb: String, couponCode: String): CouponListDialogFragment {
            val args: Bundle = Bundle()
            args.putString(KEY_ORDERRMB, orderRmb)
            args.putString(KEY_COUPONCODE, couponCode)
            val fragment: CouponListDialogFragment = CouponListDialogFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

}
