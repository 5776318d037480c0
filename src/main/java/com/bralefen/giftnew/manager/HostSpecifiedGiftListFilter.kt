/*
 * Fetches a gift filter configuration for one anchor from the server and rewrites a gift list in
 * place to match it. requestFilterList posts the anchor and user ids. Its CallBack stores the
 * returned config only if the anchor is still the current one, then asks the registered listener
 * to reload its original gift list. applyFilter first restores the categories it changed on the
 * previous pass for that platform. It then removes and inserts gifts per category, drops
 * categories that fail the room or shell checks, and rebuilds the port list when anything changed.
 * All state lives in this singleton and is shared by every platform.
 */
package com.bralefen.giftnew.manager

import com.engine.logfile.LogManager
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.gift.model.list.Category
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.WalletManager
import java.lang.ref.WeakReference

object HostSpecifiedGiftListFilter {
    private const val TAG = "HostSpecifiedGiftListFilter"

    /**
     * 通过弱引用持有Listener对象
     */
    private var listenerRef: WeakReference<IGetGiftListBean>? = null

    /**
     * Anchor of the most recent request; responses carrying any other anchor are ignored by
     * CallBack.
     */
    private var anchorUid: String? = null

    //当前过滤配置
    private var filterConfig: FilterBean? = null

    //记录被过滤改动过的分类id，下次过滤前先恢复这些分类的礼物
    private val categoryIdsByPlatform = HashMap<Int, ArrayList<String>>()

    fun setFilterConfig(config: FilterBean?) {
        filterConfig = config
    }

    fun getAnchorUid(): String? {
        return anchorUid
    }

    fun clearFilterConfig() {
        filterConfig = null
    }

    fun getFilterConfig(): FilterBean? {
        return filterConfig
    }

    fun getListener(): WeakReference<IGetGiftListBean>? {
        return listenerRef
    }

    /**
     * Held weakly, so the caller must keep its own strong reference; otherwise the reload after a
     * response and applyToCurrent silently do nothing.
     */
    fun setListener(listener: IGetGiftListBean) {
        listenerRef = WeakReference(listener)
    }

    /**
     * 请求主播配置的礼物过滤列表
     */
    fun requestFilterList(anchorUid: String?, extend: HashMap<String, Any>?) {
        // A null or blank anchor returns early and leaves the stored anchor, config and request
        // state unchanged.
        if (anchorUid.isNullOrBlank()) {
            return
        }
        // Recorded before sending, so a slower response for a previously requested anchor fails
        // the check in CallBack and is dropped.
        this.anchorUid = anchorUid
        val params = java.util.HashMap<String, String>()
        params["f"] = "wuye_android"
        val url: String = HttpUtils.getUrlWithParams(HttpConstant.WALLET.GIFT_FILTER_LIST, params)
        // The callback captures the anchor as it was at request time, which is what onResponse
        // compares against.
        val callBack = CallBack(url, this.anchorUid!!)
        val filterListRequest: SecurityPostModelRequest<FilterBean> = SecurityPostModelRequest(1, url, callBack)
        filterListRequest.addSecurityPostParameter("anchor_uid", anchorUid)
        filterListRequest.addSecurityPostParameter("uid", UserUtilsLite.getUid())
        // Only the platform and public_room_id entries of extend are forwarded; any other keys are
        // ignored.
        if (extend != null) {
            if (extend.containsKey("platform"))
                filterListRequest.addSecurityPostParameter("platform", extend["platform"])
            if (extend.containsKey("public_room_id"))
                filterListRequest.addSecurityPostParameter("public_room_id", extend["public_room_id"])
        }
        LogManager.getLite().i(TAG, "getGiftFilterList--" + filterListRequest.securityPostParams)
        HttpClientNative.send(HttpClient.toNativeRequest(filterListRequest))
    }

    /**
     * 按当前过滤配置调整礼物列表的分类与礼物
     */
    fun applyFilter(platform: Int, bean: GiftListBean?) {
        // The lock covers restore, filtering and category removal together, so concurrent calls
        // cannot interleave edits to categoryIdsByPlatform or the same bean.
        synchronized(javaClass) {
            var isNeedCreatePortList = false
            val categoryMap: Map<String, Category>? = bean?.categoryMap
            //恢复上次被过滤改动过的分类
            categoryIdsByPlatform[platform]?.forEach {
                // Each category altered on the last pass is rebuilt from its raw gift id list
                // through the cache. This undoes earlier removals and insertions before the
                // current config is applied; without it, filters from successive passes would
                // stack.
                categoryMap?.get(it)?.apply {
                    giftModels.clear()
                    mGiftModelMap.clear()
                    gift.forEach {
                        if (it.isNotBlank()) {
                            GiftManagerCache.getInstance().getGiftModelById(platform, it)?.let { model ->
                                val info = GiftManagerCache.getInstance().getSelectedGiftInfo(platform)
                                // The saved selection is reapplied only when both gift id and
                                // category id match it and the user has a token.
                                if (model.giftid == info?.optString("giftID")
                                    && category_id == info?.optString("categoryID")
                                    && UserUtilsLite.hasToken()
                                ) {
                                    model.isSelected = true
                                }
                                // pk免费礼物重置进度，并在集合中替换为当前实例
                                if (model.isPKFreeGift) {
                                    model.resetPKFreeProgress()
                                    bean!!.pkFreeGiftModel?.remove(model)
                                    bean.pkFreeGiftModel?.add(model)
                                }
                                giftModels.add(model)
                                mGiftModelMap[it] = model
                                isNeedCreatePortList = true
                            }
                        }
                    }
                }
            }
            // Cleared here so that only the categories changed in this pass are recorded for the
            // next restore.
            categoryIdsByPlatform.remove(platform)

            //处理过滤逻辑
            filterConfig?.list?.forEach { filterItem ->
                filterItem.category?.forEach { categoryFilterItem ->
                    categoryMap?.get(categoryFilterItem.category_id)?.let { categoryBean ->
                        var isChanged = false
                        // For each reduce item, only the first gift with that id is removed from
                        // the list and map, because of the break; duplicates later in the list
                        // stay.
                        categoryFilterItem.reduce?.forEach { reduceItem ->
                            // 没有礼物列表时跳过该分类的其余处理
                            val iterator = categoryBean.giftModels?.listIterator() ?: return@let
                            while (iterator.hasNext()) {
                                val item = iterator.next()
                                if (item.giftid == reduceItem.giftid) {
                                    iterator.remove()
                                    categoryBean.mGiftModelMap.remove(reduceItem.giftid)
                                    isNeedCreatePortList = true
                                    isChanged = true
                                    break
                                }
                            }
                        }
                        // An add item is inserted only if the category does not already hold it
                        // and the bean's giftSet contains its id, and only if the cache can supply
                        // a model.
                        categoryFilterItem.add?.forEach { addItem ->
                            if (!categoryBean.mGiftModelMap.containsKey(addItem.giftid) && bean!!.giftSet.contains(addItem.giftid)) {
                                GiftManagerCache.getInstance().getGiftModelById(platform, addItem.giftid)?.apply {
                                    // A null or negative sort, or one at or past the end, appends.
                                    // Example: with 5 gifts, sort 2 inserts at index 2 and shifts
                                    // the rest, while sort 9 or -1 appends at index 5.
                                    val addPosition = when {
                                        addItem.sort == null || addItem.sort!! < 0 -> {
                                            categoryBean.giftModels?.size ?: 0
                                        }

                                        addItem.sort!! >= (categoryBean.giftModels?.size ?: 0) -> {
                                            categoryBean.giftModels?.size ?: 0
                                        }

                                        else -> {
                                            addItem.sort
                                        }
                                    }
                                    val info = GiftManagerCache.getInstance().getSelectedGiftInfo(platform)
                                    if (giftid == info?.optString("giftID")
                                        && categoryFilterItem.category_id == info?.optString("categoryID")
                                        && UserUtilsLite.hasToken()
                                    ) {
                                        this.isSelected = true
                                    }

                                    // Both branches reset PK free progress and re-add the instance
                                    // to pkFreeGiftModel, just as in the restore step.
                                    if (addPosition!! >= (categoryBean.giftModels?.size ?: 0)) {
                                        categoryBean.giftModels?.add(this)
                                        if (isPKFreeGift) {
                                            resetPKFreeProgress()
                                            bean.pkFreeGiftModel?.remove(this)
                                            bean.pkFreeGiftModel?.add(this)
                                        }
                                    } else {
                                        categoryBean.giftModels?.add(addPosition, this)
                                        if (isPKFreeGift) {
                                            resetPKFreeProgress()
                                            bean.pkFreeGiftModel?.remove(this)
                                            bean.pkFreeGiftModel?.add(this)
                                        }
                                    }
                                    categoryBean.mGiftModelMap[addItem.giftid] = this
                                    isChanged = true
                                    isNeedCreatePortList = true
                                }
                            }
                        }
                        // Changed categories are recorded so the next applyFilter for this
                        // platform rebuilds them first; blank category ids are never recorded and
                        // so are never restored.
                        if (isChanged) {
                            categoryIdsByPlatform[platform] = categoryIdsByPlatform[platform] ?: ArrayList()
                            categoryFilterItem.category_id?.takeIf { it.isNotBlank() }?.let {
                                categoryIdsByPlatform[platform]?.add(it)
                            }
                        }
                    }
                }
            }
            // 对分类进行过滤并记录被过滤的分类
            val removedCategoryList = mutableListOf<Category>()
            bean?.category?.forEach {
                LogManager.getLite().i(TAG, "filter--category:${it?.name}  mFilterConfig:${filterConfig != null} room_limit_type:${it?.room_limit?.room_limit_type},user_limit_type:${it?.user_limit?.user_limit_type}")
                var removeIt = false
                // A limited category is kept only when its id is in room_show_category; when no
                // config is stored, every limited category is removed.
                if (it.isLimitCategory()) {
                    if (filterConfig?.room_show_category?.contains(it.category_id) != true) {
                        removedCategoryList.add(it)
                        removeIt = true
                        LogManager.getLite().i(TAG, "filter------removedCategoryList.add other:${it.category_id}  ${it.name}")
                    }
                }
                //没有开通贝壳权限 就不展示
                if (!removeIt) {
                    // Categories of type 2 are removed when WalletManager.isShowBeikeTab reports
                    // false for the current user.
                    if (it.category_type == 2) {
                        val isShowBeikeTab = WalletManager.isShowBeikeTab(UserUtilsLite.getUid())
                        LogManager.getLite().i(TAG, "filter------isShowBeikeTab:$isShowBeikeTab")
                        if (!isShowBeikeTab) {
                            removedCategoryList.add(it)
                            LogManager.getLite().i(TAG, "filter------removedCategoryList.add beike :${it.category_id}  ${it.name}")
                        }
                    }
                }
            }
            // The port list is rebuilt only when some gift moved or some category was removed, so
            // an unchanged bean is not reprocessed.
            if (isNeedCreatePortList || removedCategoryList.isNotEmpty()) {
                if (removedCategoryList.isNotEmpty()) {
                    removedCategoryList.forEach {
                        bean?.category?.remove(it)
                        LogManager.getLite().i(TAG, "filter------${it.category_id}  ${it.name}  is beRemoved")
                        bean?.removeCategoryTips(it.category_id)
                    }
                    // After categories are removed, the cached list bean for this platform is
                    // evicted, along with each removed category's tips.
                    GiftManagerCache.getInstance().removeListBean(platform)
                }
                bean?.processPortList(10)
            }
        }
    }


    /**
     * 对当前Listener持有的礼物列表重新执行过滤
     */
    fun applyToCurrent() {
        // Runs only while the listener is still reachable and its bean's platform equals the
        // platform the listener reports.
        getListener()?.get()?.let {
            val platform = it.getPlatform()
            it.getGiftListBean()?.let { bean ->
                if (platform == bean.platform) {
                    applyFilter(platform, bean)
                }
            }
        }
    }

    class CallBack
        (private val url: String, private val anchorUid: String) : ModelRequestListener<FilterBean?> {
        override fun onResponse(bean: FilterBean?) {
            // A response for an anchor other than the one last requested is dropped, so a slow
            // reply cannot overwrite the current room's config.
            if (anchorUid != getAnchorUid()) {
                return
            }
            // A null body is stored as well, which clears any earlier config.
            setFilterConfig(bean)
            LogManager.getLite().i(TAG, "CallBack--onResponse room_show_category:" + getFilterConfig()?.room_show_category)
            // The charge summary total, when present, is handed to WalletManager for the current
            // user.
            bean?.charge_summary?.apply {
                WalletManager.setChargeTotalAmount(UserUtilsLite.getUid(), total_amount)
            }
            // Asks the listener to fetch its original gift list again now that the new config is
            // stored.
            getListener()?.get()?.getOriginGiftList()
        }

        override fun onAsyncResponse(bean: FilterBean?) {
        }

        // Failure leaves the previous config and anchor in place and only reports the error.
        override fun onFailure(e: HttpError?, errno: Int, error: String?, bean: FilterBean?) {
            ToastUtils.show(BaseApplication.getContext(), "error: url" + url + " " + error)
            LogManager.getLite().i(TAG, "CallBack--onFailure errno:$errno  msg:$error")
        }
    }
}
