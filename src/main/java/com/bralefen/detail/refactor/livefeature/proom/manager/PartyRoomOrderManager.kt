package com.bralefen.detail.refactor.livefeature.proom.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.h5.H5UrlConstants
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * Party-room orders: a user orders a guest's time in a party room, the guest takes the order and
 * goes on a seat there. The order pages are H5; this manager carries their requests out in the
 * app. The screen the user is on registers what the manager must ask or stop: the party room's
 * seat link, the watch screen's link, or the host's live.
 */
class PartyRoomOrderManager private constructor() {

    companion object {
        private val instance = PartyRoomOrderManager()

        fun getInstance(): PartyRoomOrderManager = instance

        private const val ORDER_PAGES = H5UrlConstants.H5_DOMAIN_PREFIX + "/static/html/partyroom/"
        const val ORDER_LIST_URL = ORDER_PAGES + "order_list.html"
        const val ORDER_RECEIVE_URL = ORDER_PAGES + "order_receive.html"
        const val ORDER_DETAIL_URL = ORDER_PAGES + "order_detail.html"
        const val ROOM_SCHEME = "bralefen://bralefen.com/goto/live"
    }

    private var watchesLinkStatusGetter: WatchesLinkStatusGetter? = null
    private var proomLinkStatusGetter: PRoomLinkStatusGetter? = null
    private var hardLiveListener: HardLivePartyRoomOrderListener? = null

    /** The order the guest has taken and not finished: its id, room and live. */
    var currentOrder: JSONObject? = null
        private set

    fun setLinkStatusGetter(getter: WatchesLinkStatusGetter?) {
        watchesLinkStatusGetter = getter
    }

    fun setLinkStatusGetter(getter: PRoomLinkStatusGetter?) {
        proomLinkStatusGetter = getter
    }

    fun setHardLiveListener(listener: HardLivePartyRoomOrderListener?) {
        hardLiveListener = listener
    }

    /** The guest's list of orders. */
    fun showOrderList(activity: Activity?) {
        JumpUtils.H5Inner.openUrl(activity ?: AppEnvLite.getContext(), ORDER_LIST_URL)
    }

    /** The page where a guest takes new orders. */
    fun receiveOrder(activity: Activity) {
        JumpUtils.H5Inner.openUrl(activity, ORDER_RECEIVE_URL)
    }

    /** An order link inside a room's H5 menu: opens the page it names, else the order list. */
    fun handleRoute(params: JSONObject) {
        val url = params.optString("url")
        JumpUtils.H5Inner.openUrl(AppEnvLite.getContext(), if (TextUtils.isEmpty(url)) ORDER_LIST_URL else url)
    }

    /** The guest took an order: it becomes the current one, and a seat link in the party room is reported as its line. */
    fun handleOrderRequest(params: JSONObject) {
        currentOrder = params
        val orderId = params.optString("orderId")
        val getter = proomLinkStatusGetter
        if (getter != null && getter.isOnLink() && !TextUtils.isEmpty(orderId)) {
            getter.reportLine(orderId)
        }
    }

    /**
     * Takes the guest to the order's room. A live the guest hosts ends first, and a link held in
     * another room or on the watch screen is ended.
     */
    fun joinRoom(activity: Activity, params: JSONObject) {
        val liveId = params.optString("liveid")
        if (TextUtils.isEmpty(liveId)) {
            ToastUtils.showToast(activity, "房间不存在")
            return
        }
        currentOrder = params
        hardLiveListener?.onPartyRoomOrder()
        val proom = proomLinkStatusGetter
        if (proom != null && proom.isOnLink()) {
            proom.stopLink()
        }
        val watches = watchesLinkStatusGetter
        if (watches != null && watches.isLinking()) {
            watches.resumeLinkViews()
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ROOM_SCHEME).buildUpon().appendQueryParameter("liveid", liveId).build())
        intent.setPackage(activity.packageName)
        activity.startActivity(intent)
    }

    /** The order's room closed: the order ends, and so does the guest's seat link there. */
    fun handleRoomClose(params: JSONObject) {
        val order = currentOrder
        val roomId = params.optString("roomId")
        if (order == null || TextUtils.isEmpty(roomId) || TextUtils.equals(roomId, order.optString("roomId"))) {
            currentOrder = null
        }
        val proom = proomLinkStatusGetter
        if (proom != null && proom.isOnLink()) {
            proom.stopLink()
        }
    }

    /** The order page was filled in: sends the order to the server. */
    fun placeOrder(json: JSONObject) {
        ProomNetUtils.createOrder(
            json.optString("guestId"),
            json.optString("liveid"),
            json.optString("roomId"),
            json.optInt("price"),
            json.optInt("num", 1),
            json.optString("remark"),
            json.optInt("channelType"),
            json.optString("orderId"),
            object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onResponse(bean: BaseBean?) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "下单成功")
                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                    ToastUtils.showToast(AppEnvLite.getContext(), if (TextUtils.isEmpty(msg)) "下单失败" else msg)
                }
            })
    }

    /** The order page changed the current order (for example its state): the fields it sends replace the old ones. */
    fun updateOrder(json: JSONObject) {
        val order = currentOrder ?: return
        if (!TextUtils.equals(order.optString("orderId"), json.optString("orderId"))) {
            return
        }
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            order.put(key, json.opt(key))
        }
    }

    /** One order's page. */
    fun showOrder(activity: Activity, json: JSONObject) {
        val orderId = json.optString("orderId")
        JumpUtils.H5Inner.openUrl(activity, Uri.parse(ORDER_DETAIL_URL).buildUpon().appendQueryParameter("orderId", orderId).build().toString())
    }
}
