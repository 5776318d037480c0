/*
 * Shows a vertical list of coupons fetched from the server and keeps a single-coupon selection
 * over it. loadCoupons posts a SecurityPostJsonRequest, parses the reply into CouponBeanList and
 * hands the beans to setCoupons, which applies the preselected code. Outcomes reach the host
 * through the Listener. toggleSelection and clearSelection change isSelected on the beans in
 * coupons and notify the adapter for each row that changes. discountCalculation reports to the
 * event bus instead of the Listener.
 */
package com.bralefen.payment

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.network.utils.EncryptBean
import com.bralefen.payment.bean.CouponBean
import com.bralefen.payment.bean.CouponBeanList
import com.bralefen.payment.bean.PayCouponBean
import com.bralefen.user.UserUtilsLite
import com.ixvavan.kuaiya.R

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class CouponListView : FrameLayout {

    /**
     * This view itself never calls onCouponSelected or onDiscountChanged; the listener is also
     * passed to the adapter.
     */
    interface Listener {
        fun onLoaded()
        fun onEmpty()
        fun onNetworkError()
        fun onDiscountChanged(discount: Float, couponCode: String)
        fun onCouponSelected(info: CouponBean)
    }

    /**
     * Initial values skip the setter, so the adapter only receives type or orderAmount once a
     * caller assigns them.
     */
    var type: Int = 0
        set(value) {
            field = value
            adapter?.setType(value)
        }

    /**
     * Only setCoupons reads this, so it must be set before the data arrives. Changing it later
     * does not reselect beans that are already loaded.
     */
    private var selectedCouponCode: String = ""

    var orderAmount: String = ""
        set(value) {
            field = value
            adapter?.setOrderAmount(value)
        }

    fun getListener(): Listener? = listener

    /**
     * Both request callbacks read the listener through getListener when the response arrives, so a
     * listener replaced during a request still gets the result.
     */
    fun setListener(value: Listener?) {
        listener = value
        adapter?.setListener(value)
    }

    private var listener: Listener? = null

    private var adapter: CouponListAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * This holds the same bean instances that were given to the adapter, so selection edits made
     * here change those objects.
     */
    private var coupons: ArrayList<CouponBean> = arrayListOf()

    constructor(context: Context, attributes: AttributeSet?)
            : this(context, attributes, 0)

    constructor(context: Context, attributes: AttributeSet?, defStyle: Int)
            : super(context, attributes, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_coupon_list, this)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter = CouponListAdapter()
        recyclerView?.adapter = adapter
    }

    fun loadCoupons(couponStatus: String) {
        // With no connectivity the request is never sent, and the host gets onNetworkError at
        // once.
        if (!HttpUtilsLite.isNetworkAvailable(getContext())) {
            listener?.onNetworkError()
            return
        }
        val listener: JsonRequestListener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                // A null response triggers no callback, so the host's views stay as they were.
                if (response != null) {
                    var couponBeans: CouponBeanList? = EncryptBean<CouponBeanList>().parseString(response, CouponBeanList::class.java)
                    // A null parse result or a nonzero errno is reported through onNetworkError,
                    // and the view stays as it was.
                    if (couponBeans != null && couponBeans.errno == 0) {
                        if (couponBeans.list.isEmpty()) {
                            setCoupons(ArrayList<CouponBean>())
                            getListener()?.onEmpty()
                        } else {
                            setCoupons(couponBeans.list as ArrayList<CouponBean>)
                            getListener()?.onLoaded()
                        }
                    } else {
                        getListener()?.onNetworkError()
                    }
                }
            }

            // Server and transport failures are reported through onNetworkError.
            override fun onFailure(error: HttpError?, errno: Int, message: String?, rsp: JSONObject?) {
                getListener()?.onNetworkError()
            }
        }

        val args: HashMap<String, String> = HashMap<String, String>()
        // "f" goes into the URL query, while token, uid, platform and couponStatus are sent as
        // security post parameters.
        args.put("f", "wuye_android")
        val url: String? = HttpUtils.appendParams(HttpConstant.WALLET.COUPON_LIST, args)
        val request: HttpRequest<JSONObject> = SecurityPostJsonRequest(url, listener)
        request.addSecurityPostParameter("token", UserUtilsLite.getToken())
        request.addSecurityPostParameter("uid", UserUtilsLite.getUid())
        request.addSecurityPostParameter("devicePlatform", "android")

        request.addSecurityPostParameter("couponStatus", couponStatus)

        HttpClient.addRequest(request)
    }

    fun discountCalculation(orderAmount: String?, couponCode: String?) {
        // The calculated discount is delivered through the event bus
        val jsonRequestListener: JsonRequestListener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                // A null response, a failed parse, a nonzero errno and onFailure all end silently,
                // with no event and no listener call. The coupon stays selected without a
                // discount.
                if (response == null) {
                    return
                }
                val payCouponBean: PayCouponBean? = EncryptBean<PayCouponBean>().parseString(response, PayCouponBean::class.java)
                if (payCouponBean == null || payCouponBean.errno != 0) {
                    return
                }
                EventBusManager.getInstance().getEventBus().post(payCouponBean)
            }

            override fun onFailure(error: HttpError?, errno: Int, s: String?, rsp: JSONObject?) {
            }
        }

        val args: HashMap<String, String> = HashMap<String, String>()
        args.put("f", "wuye_android")
        val url: String? = HttpUtils.appendParams(HttpConstant.WALLET.DISCOUNT_CALCULATION, args)
        val request: HttpRequest<JSONObject> = SecurityPostJsonRequest(url, jsonRequestListener)
        request.addSecurityPostParameter("token", UserUtilsLite.getToken())
        request.addSecurityPostParameter("uid", UserUtilsLite.getUid())
        request.addSecurityPostParameter("devicePlatform", "android")

        request.addSecurityPostParameter("orderAmount", orderAmount)
        request.addSecurityPostParameter("couponCode", couponCode)
        HttpClient.addRequest(request)
    }

    fun clearSelection() {
        // Only rows whose flag changes are notified. For example, if only the third coupon is
        // selected, the loop makes one call, notifyItemChanged(2, 1). The payload lets the adapter
        // rebind part of a row.
        var itemCount: Int = coupons.size
        for (index: Int in 0 until itemCount) {
            val couponInfo: CouponBean = coupons.get(index)
            if (couponInfo.isSelected) {
                couponInfo.isSelected = false
                adapter?.notifyItemChanged(index, 1)
            }
        }
    }

    /**
     * Matching is by couponCode. If A is selected, toggling B clears A and selects B, which is two
     * row updates. Toggling B again leaves nothing selected. All beans that share the tapped code
     * flip together.
     */
    fun toggleSelection(couponInfo: CouponBean?) {
        if (couponInfo == null) {
            return
        }
        var itemCount: Int = coupons.size
        for (index: Int in 0 until itemCount) {
            var couponBean: CouponBean = coupons.get(index)
            if (couponBean.couponCode == couponInfo.couponCode) {
                couponBean.isSelected = !couponBean.isSelected
                adapter?.notifyItemChanged(index, 1)
            } else {
                if (couponBean.isSelected) {
                    couponBean.isSelected = false
                    adapter?.notifyItemChanged(index, 1)
                }
            }
        }
    }

    fun setSelectedCouponCode(couponCode: String) {
        this.selectedCouponCode = couponCode
    }

    fun setCoupons(datas: ArrayList<CouponBean>?) {
        // A null input empties coupons without touching the adapter. When selectedCouponCode is
        // empty, the beans keep the isSelected values they arrived with.
        coupons.clear()
        if (datas != null) {
            // Preselect the coupon passed in by the caller
            if (!TextUtils.isEmpty(selectedCouponCode)) {
                for (couponBean in datas) {
                    // For example, with selectedCouponCode "C2" and codes [C1, C2], C1 becomes
                    // false and C2 becomes true, replacing any flag the server sent.
                    couponBean.isSelected = couponBean.couponCode == selectedCouponCode
                }
            }
            adapter?.setCouponList(datas)
            coupons.addAll(datas)
        }
    }
}
