/*
 * Screen state for a virtual PK page: it fetches PK info, then the PK status and config flags and
 * a notice, and exposes each one as LiveData. The tab and side lists are derived from the PK info.
 * The flag maps are merged from two network responses and from push events on the event bus, which
 * the model joins in its constructor and leaves in onCleared. requestPkInfo is the entry point,
 * and the other loads start from its success callback.
 */
package com.bralefen.guard.model

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.dialog.bean.MyVirtualPKInfo
import com.bralefen.guard.dialog.bean.Side
import com.bralefen.guard.dialog.bean.Tab
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.push.PushArenaRecord
import com.bralefen.user.UserUtilsLite
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MyVirtualViewModel : ViewModel() {

    /**
     * The isRegistered check stops a second registration of the same instance, which EventBus
     * would reject with an exception.
     */
    init {
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this)
        }
    }

    /**
     * Kept only so that onCleared can cancel a notice request still in flight.
     */
    private var noticeTask: HttpTask? = null

    val pkInfoLiveData = MutableLiveData<MyVirtualPKInfo>()

    /**
     * Shared flag store written by the status response, the config response and push events, so
     * for a repeated key the last writer wins; stateMapLiveData always carries this same map
     * instance.
     */
    private val stateMap = HashMap<String, Boolean>()
    val stateMapLiveData = MutableLiveData<HashMap<String, Boolean>>()

    val noticeLiveData = MutableLiveData<VirtualNoticeBean>()


    /**
     * Transformations.map recomputes only while the result has an active observer, so its value
     * can be null when nothing observes it; a null tab list in the PK info maps to null.
     */
    val tabLiveData: LiveData<List<Tab>?>? = Transformations.map(pkInfoLiveData) {
        it.tab?.filter { tab ->
            //与当前版本比较结果为1的不显示
            AppEnvLite.compareVersion(tab.androidVersion, AppEnvLite.getVersionName()) != 1
        }
    }

    val sideLiveData: LiveData<List<Side>?> = Transformations.map(pkInfoLiveData) {
        it.side?.filter { side ->
            //与当前版本比较结果为1的不显示
            AppEnvLite.compareVersion(side.androidVersion, AppEnvLite.getVersionName()) != 1
        }
    }

    val routeLiveData = MutableLiveData<H5RouteBean>()
    /**
     * Reports the index of the first tab in the filtered list whose actionType equals the bean's,
     * with a null JSON, then stops; with no match or no tabs the callback never runs. Example:
     * filtered tabs [A, B, C] and actionType B give position(1, null).
     */
    fun selectTab(bean: H5RouteBean, position: (Int, JSONObject?) -> Unit) {
        tabLiveData?.value?.let {
            it.forEachIndexed { index, tab ->
                if (TextUtils.equals(tab.actionType, bean.actionType)) {
                    position.invoke(index, null)
                    return
                }
            }
        }
    }

    /**
     * 竞技状态
     */
    val arenaStateLiveData = MutableLiveData<ArenaState>()
    fun updateArenaState(state: ArenaState?) {
        if (state != null) {
            // A destroy that arrives while a PK is in progress becomes the with-refresh variant;
            // from any other state the new state is stored as is, and null is ignored.
            if (arenaStateLiveData.value == ArenaState.ARENA_PK_PKING && state == ArenaState.ARENA_PK_DESTORYED) {
                arenaStateLiveData.value = ArenaState.ARENA_PK_DESTORYED_WITHREFRESH
            } else {
                arenaStateLiveData.value = state
            }
        }
    }


    fun loadNotice() {
        noticeTask = VirtualGuardNet.requestVirtualNotice(object :
            ModelRequestListener<VirtualNoticeBean> {
            override fun onResponse(bean: VirtualNoticeBean?) {
                // A notice without both a title and a message is dropped.
                if (bean == null || TextUtils.isEmpty(bean.title) || TextUtils.isEmpty(bean.message)) {
                } else {
                    noticeLiveData.value = bean
                }
            }

            override fun onAsyncResponse(bean: VirtualNoticeBean?) {
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: VirtualNoticeBean?,
            ) {
            }

        })
    }

    /**
     * Sends the status and config requests together; their responses can arrive in either order,
     * and both merge into stateMap.
     */
    fun loadStates() {
        VirtualGuardNet.requestPkStatus(object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                if (json != null) {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        val iterator = data.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next() as String
                            // optBoolean gives false for a missing or non-boolean value, so
                            // {"a":true,"b":"x"} stores a=true and b=false.
                            val value = data.optBoolean(key)
                            stateMap.put(key, value)
                        }
                        // The status branch publishes only when the map holds at least one entry,
                        // unlike the config branch.
                        if (stateMap.isNotEmpty()) {
                            stateMapLiveData.value = stateMap
                        }
                    }
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, json: JSONObject?) {
            }

        })
        // Config flags also go into pushStateMap, so pushStateMapLiveData holds config and pushed
        // flags but no status flags.
        VirtualGuardNet.requestPkConfig(object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                if (json != null) {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        val iterator = data.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next() as String
                            val value = data.optBoolean(key)
                            stateMap.put(key, value)
                            pushStateMap.put(key, value)
                        }
                        stateMapLiveData.value = stateMap
                        pushStateMapLiveData.value = pushStateMap
                    }
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, json: JSONObject?) {
            }

        })
    }

    /**
     * After the model is cleared, it receives no more push events and the pending notice request
     * is cancelled.
     */
    override fun onCleared() {
        super.onCleared()
        noticeTask?.cancel()
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this)
        }
    }

    private val pushStateMap = HashMap<String, Boolean>()
    val pushStateMapLiveData = MutableLiveData<HashMap<String, Boolean>>()

    /**
     * Delivery on the main thread is what the direct LiveData value assignments below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(record: PushArenaRecord?) {
        if (record != null) {
            record.map?.forEach {
                stateMap.put(it.key, it.value)
                pushStateMap.put(it.key, it.value)
            }
        }
        // Both maps are published again even when the record or its map is null.
        stateMapLiveData.value = stateMap
        pushStateMapLiveData.value = pushStateMap

    }

    /**
     * Calls doneCallback before the request is sent. On success resultCallback gets true and null;
     * on failure it gets false and the error text.
     */
    fun requestPkInfo(requestUICallback: RequestUICallback) {
        requestUICallback.doneCallback?.invoke()
        val request =
            ModelRequest(HttpConstant.VirtualPK.PK_INFO, object : ModelRequestListener<MyVirtualPKInfo> {
                override fun onAsyncResponse(response: MyVirtualPKInfo?) {
                }

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    error: String?,
                    response: MyVirtualPKInfo?,
                ) {
                    requestUICallback.resultCallback?.invoke(false, error)
                }

                override fun onResponse(response: MyVirtualPKInfo?) {
                    requestUICallback.resultCallback?.invoke(true, null)
                    if (response != null) {
                        pkInfoLiveData.value = response
                    }
                    // The flag and notice loads run only after a successful PK info response, even
                    // when that response is null.
                    loadStates()
                    loadNotice()
                }

            })
        request.addGetParameter("uid", UserUtilsLite.getUid())
        HttpClient.addRequest(request)
    }

    fun publishRoute(data: H5RouteBean) {
        routeLiveData.value = data
    }


}
