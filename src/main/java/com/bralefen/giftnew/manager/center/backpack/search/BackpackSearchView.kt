/*
 * Shows the signed-in user's proxy-send records in a pull-to-load list and lets the user swap that
 * list for a user search by keyword. Browse mode pages through the wallet endpoint by a
 * server-returned offset and mirrors the accumulated rows, offset and hasMore into ProxySentCache.
 * Search mode posts the keyword once and maps each returned user into a BackpackSearchBean.
 * Cancelling, clearing or emptying the search rebuilds the list from that cache without a request.
 * The newSearch flag picks the mode, loading blocks overlapping requests, and detached drops
 * replies after the view leaves the window. initView must run before anything else, because it
 * assigns every lateinit view.
 */
package com.bralefen.giftnew.manager.center.backpack.search

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.base.WeakHandler
import com.bralefen.detail.gift.BackpackSearchBean
import com.bralefen.detail.gift.BackpackSearchBeanList
import com.bralefen.detail.gift.KeyboardHeightObserver
import com.bralefen.detail.gift.PayForUserinfo
import com.bralefen.imchat.logic.ImConst
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.search.SearchHolder
import com.bralefen.search.SearchTopBar
import com.bralefen.search.bean.SearchInfo
import com.bralefen.search.view.SearchSuggestView
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.ViewUtilsLite
import com.bralefen.views.common.ViewError
import com.qihoo.qchatkit.view.FooterVisibleType
import com.qihoo.qchatkit.view.RefreshAbsListView
import com.qihoo.qchatkit.view.RefreshListView
import com.ixvavan.kuaiya.R

/**
 * The only constructor takes an AttributeSet, so the view is meant to be inflated from XML;
 * callBack must be set before the back button is tapped.
 */
class BackpackSearchView : LinearLayout, View.OnClickListener,
        com.bralefen.base.WeakHandler.IHandler, KeyboardHeightObserver {

    private val logTag = "BackpackSearchView"
    /**
     * Holds the browse-mode state so that leaving a search can restore the list, its offset and
     * its hasMore without a network call.
     */
    private val sentCache = ProxySentCache()
    /**
     * Messages sent here are handled by handleMessage on the main looper, after the current call
     * returns.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())

    /**
     * The four codes are compared only against msg.what in handleMessage, so they only need to
     * differ from one another.
     */
    private val networkErrorMsg = 3201
    private val emptyMsg = 3202
    private val loadingMsg = 3203
    private val resultMsg = 3204
    /**
     * Added while the view is visible and removed when it is hidden; it only logs the root view's
     * bottom against the bottom of the visible window frame.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val dm: DisplayMetrics = rootView.resources.displayMetrics
            val heightDiff: Int = rootView.bottom - r.bottom
            LivingLog.logDebug("SearchView", "view bottom: ${rootView.bottom} r bottom:${r.bottom} ")
        }

    }
    /**
     * Read only when newSearch is true, and newSearch is set to true only in onSearch right after
     * this is assigned, so it is initialized whenever it is read.
     */
    private lateinit var searchKey: String
    /**
     * Chooses both the endpoint used by loadData and how the pull-refresh callbacks and the retry
     * button behave.
     */
    private var newSearch: Boolean = false
    /**
     * Browse-mode cursor taken from the server; zero means the next load is a first page and
     * clears the adapter.
     */
    private var offset: Int = 0
    /**
     * Set before a request starts and cleared on response, failure or refreshFromCache; while
     * true, loadData returns without doing anything.
     */
    private var loading: Boolean = false

    /**
     * Set once on detach and never reset, so every later network callback returns early.
     */
    private var detached: Boolean = false
    /**
     * Drives the footer state in finishRefresh and is copied to and from the cache.
     */
    private var hasMore: Boolean = false
    lateinit var callBack: CallBack
    lateinit var searchResult: RefreshListView
    lateinit var searchBar: SearchTopBar
    lateinit var searchSuggestView: SearchSuggestView
    lateinit var errorView: ViewError
    lateinit var emptyView: TextView
    lateinit var loadingView: View
    lateinit var searchHolder: SearchHolder
    lateinit var adapter: BackpackSearchAdapter

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Each of the four show functions makes exactly one of the result list, loading, empty and
     * error panes visible and hides the other three.
     */
    private fun showError() {
        emptyView.visibility = View.GONE
        loadingView.visibility = View.GONE
        searchResult.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    private fun showResult() {
        emptyView.visibility = View.GONE
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
        searchResult.visibility = View.VISIBLE
    }

    private fun showLoading() {
        emptyView.visibility = View.GONE
        searchResult.visibility = View.GONE
        errorView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
    }

    /**
     * The default text is used for browse mode; the search path passes its own message.
     */
    private fun showEmpty(messageContent: String = "暂无代送记录") {
        emptyView.visibility = View.VISIBLE
        emptyView.text = messageContent
        loadingView.visibility = View.GONE
        searchResult.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    /**
     * Runs through resultMsg, so it reads hasMore after the calling method has finished updating
     * it; pull-down refresh is always switched off here.
     */
    private fun finishRefresh() {
        if (hasMore) {
            searchResult.setFooterRefreshEnable(true)
            searchResult.showNoMore(false)
        } else {
            searchResult.setFooterRefreshEnable(false)
            searchResult.footer.setStateNoMore()
            searchResult.showNoMore(true)
        }
        searchResult.setHeaderRefreshEnable(false)
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Using the keyboard height as the bottom margin keeps the view above the keyboard; a
        // height of 0 removes the margin.
        ViewUtilsLite.setMargins(this, 0, 0, 0, height)
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            networkErrorMsg -> {
                ToastUtils.showToast(BaseApplication.getContext(), ImConst.replyTipText)
                // The toast always appears, but the error pane replaces the list only when no rows
                // are shown, so existing rows stay visible offline.
                if (adapter.count == 0) {
                    showError()
                }
            }
            emptyMsg -> {
                showEmpty()
            }
            loadingMsg -> {
                showLoading()
            }
            resultMsg -> {
                finishRefresh()
            }
        }
    }

    /**
     * Inflates the layout into this view and wires the list, search bar, suggestions, error, empty
     * and loading panes; the returned root is this view.
     */
    fun initView(context: Context): View {
        LivingLog.logInfo(logTag, "__init begin")
        setOnClickListener(this)
        return View.inflate(context, R.layout.backpack_search_view, this).apply {
            searchResult = findViewById(R.id.search_result)
            searchResult.setNoMoreText("没有更多记录了~")
            searchResult.setFooterVisibleType(FooterVisibleType.FORCE_SHOW)
            adapter = BackpackSearchAdapter(this@BackpackSearchView)
            searchResult.setAdapter(adapter)
            searchResult.setHeaderRefreshEnable(false)
            searchResult.setFooterRefreshEnable(true)
            searchResult.setOnRefreshListener(object : RefreshAbsListView.OnRefreshListener {
                override fun footerRefresh() {
                    // In search mode the footer pull never makes a request; it marks no-more and
                    // lets finishRefresh turn the footer off.
                    if (newSearch) {
//搜索结果不分页，直接结束加载
                        offset = 0
                        hasMore = false
                        handler.sendEmptyMessage(resultMsg)
                    } else {
//上拉加载更多数据
                        loadData(false)
                    }
                }

                override fun headerRefresh() {
//下拉刷新,只刷新搜索之前的
                    if (!newSearch) {
                        loadData(true)
                    }
                }

            })
            searchBar = findViewById(R.id.search_top_bar)
            searchSuggestView = findViewById(R.id.search_suggest_view)
            searchSuggestView.setDecorationColor(Color.parseColor("#1AFFFFFF"))
            // SearchHolder connects the top bar with the suggestion list; its callbacks are the
            // only place a search starts, and cancel, clear and empty all return to browse mode.
            searchHolder = SearchHolder(searchBar, searchSuggestView)
            searchSuggestView.mRootView.setBackgroundColor(resources.getColor(com.qihoo.qchat.R.color.color_gray_333333))
            searchSuggestView.adapter?.setTextColor(Color.WHITE)
            searchSuggestView.recyclerView?.setBackgroundColor(Color.parseColor("#1AFFFFFF"))
            searchHolder.setFrom("prop_search")
            searchHolder.setCallBack(object : com.bralefen.search.CallBack {
                override fun onCancel() {
                    // This cast requires the view's context to be an Activity; any other context
                    // throws here.
                    Utils.hideSoftInput(context as Activity)
                    refreshFromCache()
                }

                override fun onClear() {
                    refreshFromCache()
                }

                override fun onSearch(key: String) {
                    // The flag has to be set before loadData, which reads it to choose the search
                    // branch; the key is kept for the retry button.
                    newSearch = true
                    searchKey = key
                    loadData(true, key)
                }

                override fun onEmpty() {
                    refreshFromCache()
                }

            })
            errorView = findViewById(com.qihoo.qchatkit.R.id.error_view)
            errorView.setBackgroundColor(Color.TRANSPARENT)
            errorView.error_iv.visibility = View.GONE
            // Retry repeats whichever mode is active, always as a fresh first load.
            errorView.retryView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (newSearch) {
                        loadData(true, searchKey)
                    } else {
                        loadData(true)
                    }
                }

            })
            emptyView = findViewById(com.qihoo.qchatkit.R.id.empty_view)
            loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view)
            findViewById<ImageView>(R.id.iv_back).setOnClickListener(this@BackpackSearchView)
        }
    }

    override fun onClick(v: View?) {
        // Hides the keyboard first, then hands the back action to the host through callBack.
        if (v?.id == R.id.iv_back) {
            Utils.hideSoftInput(context as Activity)
            callBack.onBackPressed()
        } else if (v?.id == com.qihoo.qchatkit.R.id.error_view) {
            loadData(true)
        }
    }

    /**
     * Public entry that forces browse mode and reloads from the first page, because loadData with
     * isRefresh resets a non-zero offset to 0.
     */
    public fun refresh() {
        newSearch = false
        loadData(true)
    }

    /**
     * Restores browse mode from the cache with no request and clears loading, so a new load can
     * start even if an earlier request has not answered yet.
     */
    private fun refreshFromCache() {
        newSearch = false
        loading = false
        searchResult.setHeaderRefreshFinish(true)
        searchResult.setFooterRefreshFinish()
        var list: ArrayList<BackpackSearchBean> = sentCache.getResults()
        // The adapter's rows are replaced, not appended to, so the list matches the cache exactly.
        adapter.getData().clear()
        if (list.size > 0) {
            adapter.addData(list)
            // The posted finishRefresh runs after offset and hasMore are restored below, so the
            // footer reflects the cached hasMore.
            handler.sendEmptyMessage(resultMsg)
            showResult()
        } else {
            adapter.notifyDataSetChanged()
            LivingLog.logDebug("savelive", "获取网络数据 is null")
            if (adapter.count <= 0) {
                showEmpty()
            }
        }
        // Restoring the cursor lets the next footer pull continue the browse list where it
        // stopped, for example at offset 40 instead of from the start.
        offset = sentCache.getOffset()
        hasMore = sentCache.getHasMore()
    }

    /**
     * The guards run in this order: network, token, then the loading flag. Example: with offset
     * 20, isRefresh true clears the rows and resets offset to 0, while isRefresh false keeps the
     * rows and asks for the page at 20. With offset 0 the rows are cleared either way. The search
     * branch sends only the key and ignores the offset.
     */
    private fun loadData(isRefresh: Boolean, key: String = "") {
        if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
            // Returns before loading is set, so nothing blocks a later attempt; the handler
            // decides whether the error pane appears.
            handler.sendEmptyMessage(networkErrorMsg)
            return
        }
        // Without a token the call returns silently and the panes stay as they are.
        if (!UserUtilsLite.hasToken()) {
            return
        }
        if (loading) {
            return
        }
        loading = true
        // Both branches show the loading pane, which hides the list until the reply arrives.
        if (offset == 0) {
            adapter.clearData()
            handler.sendEmptyMessage(loadingMsg)
        } else if (isRefresh) {
            adapter.clearData()
            handler.sendEmptyMessage(loadingMsg)
//如果下拉，将上拉的offset重置
            offset = 0
        }
        // The browse path refills the cache only on success; a failure keeps the rows saved
        // earlier, so a later cancel or clear still shows them.
        if (!newSearch) {
            //获取未搜索时候的结果集
            val listener = object : ModelRequestListener<BackpackSearchBeanList> {
                override fun onAsyncResponse(bean: BackpackSearchBeanList?) {
                }

                // On failure the error view with retry replaces the list only when nothing is
                // shown yet; with rows present they stay visible.
                override fun onFailure(e: HttpError?, errno: Int, zhMsg: String?, bean: BackpackSearchBeanList?) {
                    // Checking detached first keeps a late reply from touching views of a detached
                    // layout.
                    if (detached) {
                        return
                    }
                    searchResult.setFooterRefreshFinish()
                    loading = false
                    searchResult.setHeaderRefreshFinish(true)
                    if (adapter.count == 0) {
                        showError()
                    }
                    if (!TextUtils.isEmpty(zhMsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), zhMsg)
                    }
                }

                override fun onResponse(bean: BackpackSearchBeanList?) {
                    if (detached) {
                        return
                    }
                    loading = false
                    searchResult.setHeaderRefreshFinish(true)
                    searchResult.setFooterRefreshFinish()
                    // A null body finishes the indicators but leaves the panes, the cache, offset
                    // and hasMore unchanged.
                    if (bean == null) {
                        return
                    }
                    val list = bean.list
                    if (list != null && list.size > 0) {
                        adapter.addData(list)
                        handler.sendEmptyMessage(resultMsg)
                        showResult()
                    } else {
                        LivingLog.logDebug("savelive", "获取网络数据 is null")
                        if (adapter.count <= 0) {
                            showEmpty()
                        }
                    }
                    // This copies the whole adapter list, not just the new page; because the
                    // cache is cleared just before the copy, cache and adapter hold the
                    // same rows after each successful page.
                    sentCache.getResults().clear()
                    sentCache.getResults().addAll(adapter.getData())
                    // A missing offset becomes 0, so the next footer load clears the list and
                    // starts again; a missing more flag becomes true, keeping the footer enabled.
                    // Example: offset 20 with more null gives offset 20 and hasMore true.
                    offset = bean.offset ?: 0
                    sentCache.setOffset(offset)
                    hasMore = bean.more ?: true
                    sentCache.setHasMore(hasMore)
                }
            }
            val optional = mutableMapOf<String, String>()
            // The fixed "f" value goes in the URL, while token and offset are sent as security
            // post parameters; retry is turned off for this request.
            optional.put("f", "wuye_android")
            val url = HttpUtils.buildUrl(HttpConstant.WALLET.PROXY_SEND_LIST, optional)
            val request = SecurityPostModelRequest<BackpackSearchBeanList>(url, listener)
            request.addSecurityPostParameter("token", UserUtilsLite.getToken())
            request.addSecurityPostParameter("offset", offset)
            request.setRetry(false)
            HttpClient.addRequest(request)
        } else {
            //从搜索的结果集
            val listener = object : ModelRequestListener<SearchInfo> {
                override fun onAsyncResponse(bean: SearchInfo) {
                }

                // Mirrors the browse failure: both indicators finish, loading is cleared, and the
                // error pane appears only over an empty list.
                override fun onFailure(e: HttpError, errno: Int, zhMsg: String, bean: SearchInfo?) {
                    if (detached) {
                        return
                    }
                    searchResult.setFooterRefreshFinish()
                    loading = false
                    searchResult.setHeaderRefreshFinish(true)
                    if (adapter.count == 0) {
                        showError()
                    }
                    if (!TextUtils.isEmpty(zhMsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), zhMsg)
                    }
                }

                override fun onResponse(bean: SearchInfo?) {
                    // The newSearch check drops a search reply that arrives after the user has
                    // returned to browse mode, so it cannot overwrite the rows restored from the
                    // cache.
                    if (detached || !newSearch) {
                        return
                    }
                    loading = false
                    searchResult.setHeaderRefreshFinish(true)
                    searchResult.setFooterRefreshFinish()
                    if (bean == null) {
                        return
                    }
                    val list = bean.users
                    if (list != null && list.size > 0) {
                        // Only pay_for_userinfo is filled, from six user fields; every other
                        // BackpackSearchBean field keeps its default.
                        val datas: ArrayList<BackpackSearchBean> = ArrayList<BackpackSearchBean>(list.size)
                        for (searchUserBean in list) {
                                val searchBean = BackpackSearchBean()
                                searchBean.pay_for_userinfo = PayForUserinfo()
                                searchBean.pay_for_userinfo!!.nickname = searchUserBean.nickname
                                searchBean.pay_for_userinfo!!.avatar = searchUserBean.avatar
                                searchBean.pay_for_userinfo!!.display_uid = searchUserBean.display_uid
                                searchBean.pay_for_userinfo!!.uid = searchUserBean.uid
                                searchBean.pay_for_userinfo!!.verifiedinfo = searchUserBean.verifiedinfo
                                searchBean.pay_for_userinfo!!.level = searchUserBean.level
                                datas.add(searchBean)
                        }
                        adapter.addData(datas)
                        handler.sendEmptyMessage(resultMsg)
                        showResult()
                    } else {
                        LivingLog.logDebug("savelive", "获取网络数据 is null")
                        if (adapter.count <= 0) {
                            // An empty search uses its own message instead of the browse default.
                            showEmpty("没有搜索到相关信息")
                        }
                    }
                    // Search results are a single page, so the footer is disabled; pull-down is
                    // enabled, but headerRefresh ignores it in search mode.
                    searchResult.setFooterRefreshEnable(false)
                    searchResult.setHeaderRefreshEnable(true)
                }
            }
            // Posts only the keyword, with no offset, so each search returns one result set that
            // replaces the list built at the start of loadData.
            val get = ModelAdapterRequest<SearchInfo>(1, HttpConstant.SEARCH.SEARCH_USER, listener);
            get.setParser(SearchInfo.SearchInfoParser())
            get.addPostParameter("keyword", key)
            HttpClient.addRequest(get)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Marks the view detached for good, so in-flight replies are ignored.
        detached = true
    }

    /**
     * The isInitialized checks are needed because setVisibility can be called before initView has
     * assigned the views. Showing the view hides the suggestions and the cancel button; hiding it
     * clears the keyword and closes the keyboard, but only when the context is an Activity.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            View.VISIBLE -> {
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                if (::searchSuggestView.isInitialized) {
                    searchSuggestView.setVisibility(View.GONE)
                }
                if (::searchBar.isInitialized) {
                    searchBar.getCancelButton().visibility = View.GONE
                }
            }
            View.GONE, View.INVISIBLE -> {
                viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
                if (::searchBar.isInitialized) {
                    searchBar.getKeywordEdit().setText("")
                    if(context is Activity){
                        Utils.hideSoftInputFromWindow(context as Activity, searchBar.getKeywordEdit().windowToken)
                    }
                }
            }
        }
    }

    /**
     * Plain holder for the browse list state; getResults returns the live list itself, and
     * onResponse clears and refills it directly.
     */
    inner class ProxySentCache {

        private var hasMore: Boolean = false

        private var offset = 0

        private val results = ArrayList<BackpackSearchBean>()

        fun getHasMore(): Boolean {
            return hasMore
        }

        fun getResults(): ArrayList<BackpackSearchBean> {
            return results
        }

        fun getOffset(): Int {
            return offset
        }

        fun setHasMore(hasMore: Boolean) {
            this@ProxySentCache.hasMore = hasMore
        }

        fun setOffset(offset: Int) {
            this@ProxySentCache.offset = offset
        }


    }
}
