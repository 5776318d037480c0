/*
 * Loads fly-screen options from the server into a horizontal list and keeps the remembered
 * selection consistent with the new data. loadFlyScreens sends one request at a time, guarded by
 * the loading flag and a network check, and shows a loading animation meanwhile. updateFlyScreens
 * handles the response: it restores the stored choice or falls back to the first item, saves the
 * total of free uses, hands the list to the adapter and notifies the listener. The selection lives
 * in FlyCommentManager's shared check bean, which both this view and the adapter overwrite.
 */
package com.bralefen.views.emojiedit.liveflyscreenview

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.qihoo.qchat.R

class LiveFlyScreenViewNew @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var flyScreenList: ArrayList<FlyBean>? = null
    var titleView: TextView? = null
        private set
    var headerImage: ImageView? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    private var adapter: LiveFlyScreenAdapter? = null
    /**
     * Set just before the request is sent and cleared on every response or failure. While it is
     * set, further load calls return at once.
     */
    private var loading: Boolean = false //标识飞屏列表是否在请求中
    private var loadingView: ImageView? = null
    private var loadingAnimation: AnimationDrawable? = null
    private var listener: LiveFlyScreenAdapter.Listener? = null

    init {
        val view = LayoutInflater.from(context).inflate(com.ixvavan.kuaiya.R.layout.anv, this)
        titleView = view.findViewById(com.ixvavan.kuaiya.R.id.yc)
        headerImage = view.findViewById(com.ixvavan.kuaiya.R.id.b6k)
        recyclerView = view.findViewById(com.ixvavan.kuaiya.R.id.d02)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = LiveFlyScreenAdapter()
        recyclerView?.adapter = adapter
        loadingView = findViewById(com.qihoo.qchatkit.R.id.iv_loading)
        // The loading image's drawable must be an AnimationDrawable, because the cast throws
        // otherwise.
        loadingAnimation = loadingView?.drawable as AnimationDrawable
    }

    //请求飞屏列表
    fun loadFlyScreens(proomId: String?,ownerId:String?) {
        requestFlyScreens(proomId,ownerId)
    }

    fun setFlyScreenList(flyscreenList: ArrayList<FlyBean>) {
        flyScreenList?.clear()
        this.flyScreenList = flyscreenList
        adapter?.setFlyBeans(flyscreenList)
    }

    /**
     * The listener is passed to the adapter for item clicks. This view also calls it after each
     * load that returns a non-empty list.
     */
    fun setListener(listener: LiveFlyScreenAdapter.Listener?) {
        this.listener = listener
        adapter?.listener = listener
    }


    private fun requestFlyScreens(proomId: String?,ownerId: String?) {
        if (loading) {
            return
        }
        // With no network a toast is shown and no request is sent.
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            loading = false
            ToastUtils.showToast(context, StringUtils.getString(R.string.network_disabled))
            return
        }
        // All handling happens in onResponse and onFailure; the async callback does nothing.
        val listener = object : ModelRequestListener<FlyBeanListBean> {
            override fun onAsyncResponse(response: FlyBeanListBean?) {
            }

            override fun onFailure(e: HttpError?, errorCode: Int, responseString: String?, response: FlyBeanListBean?) {
                loading = false
                hideLoading()
                // Only a failure that carries a response string shows it as a toast.
                if (responseString != null) {
                    ToastUtils.showToast(context, responseString)
                }
            }

            override fun onResponse(response: FlyBeanListBean?) {
                loading = false
                hideLoading()
                val list = response?.flyscreen_list
                list?.let {
                    updateFlyScreens(it)
                } ?: kotlin.run {
                    // A response without flyscreen_list is treated as a failure with no message.
                    // This resets loading and hides the animation without a toast.
                    onFailure(null,0,null,null)
                }
            }
        }
        loading = true
        showLoading()
        val map = HashMap<String, String>()
        map["f"] = "wuye_android"
        val url: String = HttpUtils.appendParams(HttpConstant.WALLET.FLY_SCREEN_LIST, map)
        val request: SecurityPostModelRequest<FlyBeanListBean> = SecurityPostModelRequest(url, listener)
        // The paging values are fixed at start 0 and length 100, so each load sends the same
        // request for the given room and anchor.
        request.addSecurityPostParameter("platform", "3")
        request.addSecurityPostParameter("start", "0")
        request.addSecurityPostParameter("length", "100")
        request.addSecurityPostParameter("token", UserUtilsLite.getToken())
        request.addSecurityPostParameter("public_room_id", proomId)
        request.addSecurityPostParameter("anchor_uid", ownerId)
        HttpClient.addRequest(request)
    }


    private fun updateFlyScreens(list: ArrayList<FlyBean>) {
        // An empty list clears the stored selection and returns, so the adapter keeps its previous
        // items and the listener is not called.
        if (list.isEmpty()) {
            FlyCommentManager.getInstance().flyScreenCheckBean = null
            return
        }
        //是否选中屏幕
        var isRestore = false
        var free_num = 0
        // free_num is summed over every item, while restoreSelection is called only until it first
        // returns true. Example: the stored choice is B in [A, B, C], it is not the first open and
        // B is still usable. A returns false, B is checked and stored with position 1, and C is
        // skipped.
        list.forEachIndexed { index, flyBean ->
            free_num += flyBean.free_num
            if (!isRestore) {
                isRestore = restoreSelection(flyBean, index, list[0])
            }
        }
        // No item settled a selection, so the first item becomes the default.
        if (!isRestore) {
            //选择默认的
            selectDefault(list[0])
        }
        UserUtils.setFlyFreeNum(free_num)
        setFlyScreenList(list)
        listener?.onFlyItemClick()
    }

    /**
     * 恢复or选中
     */
    private fun restoreSelection(flyScreen: FlyBean, flyScreenIndex: Int, defaultFlyScreen: FlyBean): Boolean {
        // Returns true once a selection is settled for this list. On first open, when no choice is
        // stored, or when the stored item has this id but the user's level is below the stored
        // item's limituserlevel or this item is locked, the default item is chosen. When the ids
        // match otherwise, this item is checked and stored with its index. Any other item returns
        // false.
        val bean = FlyCommentManager.getInstance().flyScreenCheckBean
        var isRestore = true
        var isChange = false
        // The first-open flag is turned off right after it forces the default.
        if (FlyCommentManager.isFirstOpen()) {//第一次进入直发
            isChange = true
            FlyCommentManager.setFirstOpen(false)
        } else {//飞屏是否可用了
            //如果有选中的对象
            bean?.mFlyBean?.let {
                if (it.flyid == flyScreen.flyid && (it.limituserlevel > UserUtilsLite.getLevel() || flyScreen.isLockState())) {
                    isChange = true
                }
            } ?: kotlin.run {
                isChange = true
            }
        }
        if (isChange) {
            selectDefault(defaultFlyScreen)
        } else {
            //选择的对象与当前一致
            if (bean?.mFlyBean?.flyid == flyScreen.flyid) {
                flyScreen?.isCheck = true
                val checkBean = FlyCommentManager.getInstance().flyScreenCheckBean
                // The saved choice now refers to the item just loaded and its current index.
                checkBean.mFlyBean = flyScreen
                checkBean.position = flyScreenIndex
                FlyCommentManager.getInstance().saveCheckBean(checkBean)
                isRestore = true
            } else {
                isRestore = isChange
            }
        }
        return isRestore
    }

    /**
     * Checks the given item and stores a new check bean for it at position 0. That index fits both
     * callers, which pass the list's first item.
     */
    private fun selectDefault(defaultFlyScreen: FlyBean) {
        defaultFlyScreen.isCheck = true
        FlyCommentManager.getInstance().flyScreenCheckBean = FlyScreenCheckBean().apply {
            mFlyBean = defaultFlyScreen
            position = 0
        }
        FlyCommentManager.getInstance().saveCheckBean(FlyCommentManager.getInstance().flyScreenCheckBean)
    }

    private fun showLoading() {
        loadingAnimation?.start()
        loadingView?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
        loadingAnimation?.stop()
    }

}
