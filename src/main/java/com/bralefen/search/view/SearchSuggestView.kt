/*
 * Shows keyword suggestions in a list, with a loading manager for the error and content states.
 * Construction builds the list. initData requests suggestions for the callback's keyword after a
 * short delay. onKeywordChanged requests them again for each edit unless the one-shot
 * suggestEnabled flag is set. Each request cancels the previous task and posts the keyword and
 * count. The response fills the adapter and notifies the callback, and an empty keyword clears the
 * list instead of asking the server.
 */
package com.bralefen.search.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseView
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.ixvavan.kuaiya.R
import com.ixvavan.kuaiya.search.search.SearchKeyAdapter
import com.bralefen.search.bean.SearchKeyInfo
import com.bralefen.search.bean.SearchKeyItemInfo

/**
 * 搜索联想布局
 */

class SearchSuggestView(context: Context, attributeSet: AttributeSet) : BaseView(context, attributeSet) {
    lateinit var mRootView: View
    var recyclerView: RecyclerView? = null
        private set
    var adapter: SearchKeyAdapter? = null
        private set
    private var decorationColor = Color.parseColor("#FFEDEDED")
    /**
     * Must be assigned before initData's delayed request fires or any response arrives, since
     * every path of requestSuggestions calls it.
     */
    lateinit var callback: SearchSuggestCallback

    /**
     * One-shot flag: when true, the next onKeywordChanged skips the request, empties and hides the
     * view, and resets the flag to false.
     */
    private var suggestEnabled: Boolean = false
    private val defaultNum: String = "10"
    /**
     * The last request issued; requestSuggestions cancels it before starting a new one.
     */
    private var requestTask: HttpTask? = null

    init {
        initView()
    }

    override fun initView() {
        super.initView()
        setContentLayout(R.layout.search_suggest_view)
        mRootView = findViewById(R.id.container)
        initLoadingManager(mRootView as ViewGroup)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter and divider are installed only if an Activity is found up the wrapper chain;
        // otherwise adapter stays null.
        val activity = findActivity(context)
        if (activity != null) {
            adapter = SearchKeyAdapter(activity)
            recyclerView!!.adapter = adapter
            recyclerView!!.addItemDecoration(SearchSuggestDecoration(decorationColor))
        }
    }

    override fun initData() {
        super.initData()
        // After 300 ms, asks for 10 suggestions for whatever keyword the callback reports at that
        // moment.
        postDelayed({ requestSuggestions(callback.getKeyword(), "10") }, 300)
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity appears, returning null when the
     * chain ends without one.
     */
    private fun findActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        }
        if (context is Activity) {
            return context
        }
        if (context is ContextWrapper) {
            return findActivity(context.baseContext)
        }
        return null
    }

    fun setOnItemClickListener(onItemClickListener: SearchKeyAdapter.OnItemClickLitener) {
        adapter!!.setOnItemClickListener(onItemClickListener)
    }

    fun setSuggestEnabled(suggestEnabled: Boolean) {
        this.suggestEnabled = suggestEnabled
    }

    fun setSuggestions(suggestions: List<String>?) {
        // A null or empty list leaves the adapter's data untouched. Items get 1-based ranks, so
        // ["a","b"] becomes ("a",1) and ("b",2), shown under an empty keyword.
        if (suggestions != null && suggestions.size > 0) {
            val list = ArrayList<SearchKeyItemInfo>()
            var i = 0
            val size = suggestions.size
            while (i < size) {
                val name = suggestions[i]
                val item = SearchKeyItemInfo(name, i + 1)
                list.add(item)
                i++
            }

            adapter!!.setData("", list)
        }
    }

    /**
     * The color is read only once, in initView during construction, so calling this afterwards
     * does not change the divider already added.
     */
    fun setDecorationColor(decorationColor: Int) {
        this.decorationColor = decorationColor
    }

    /**
     * 请求联想词
     */
    fun requestSuggestions(keyword: String, num: String) {
        // An empty keyword resets the state: the flag is cleared, the view is shown with an empty
        // list, loading is hidden and onSuggestCleared is reported.
        if (TextUtils.isEmpty(keyword)) {
            suggestEnabled = false
            visibility = View.VISIBLE
            adapter!!.setData("", ArrayList())
            hideLoading()
            callback.onSuggestCleared()
            return
        }
        val context = context
        // When offline, the list is hidden and the error is shown without touching the previous
        // task or sending a request.
        if (!HttpUtilsLite.isNetworkConnected(context.applicationContext)) {
            recyclerView!!.visibility = View.GONE
            loadingManager.showError(R.drawable.icon_network_error, resources.getString(R.string.network_error))
            return
        }
        if (requestTask != null) {
            requestTask!!.cancel()
        }
        //获取联想语义
        val listener = object : ModelRequestListener<SearchKeyInfo> {
            override fun onAsyncResponse(searchKeyInfo: SearchKeyInfo) {

            }

            // On failure, the list is emptied but tagged with the keyword, the error view is
            // shown, and the list is made visible again.
            override fun onFailure(httpError: HttpError, errorCode: Int, msg: String, searchKeyInfo: SearchKeyInfo?) {
                adapter!!.setData(keyword, ArrayList())
                loadingManager.showError(R.drawable.icon_network_error, resources.getString(R.string.network_error))
                callback.onSuggestShown()
                recyclerView!!.visibility = View.VISIBLE
            }

            override fun onResponse(searchKeyInfo: SearchKeyInfo) {
                // onSuggestHidden comes first and onSuggestShown only after the data is set. A
                // nonzero errno or a null or empty result both end in an empty list.
                callback.onSuggestHidden()
                hideLoading()
                if (searchKeyInfo.errno == 0) {
                    val list = searchKeyInfo.result
                    if (list != null && list.size > 0) {
                        adapter!!.setData(keyword, list)
                    } else {
                        adapter!!.setData(keyword, ArrayList())
                    }
                } else {
                    adapter!!.setData(keyword, ArrayList())
                }
                callback.onSuggestShown()
                recyclerView!!.visibility = View.VISIBLE
            }
        }

        val params = HashMap<String, String>()
        params["word"] = keyword
        params["num"] = num
        // The task is kept so the next call can cancel it.
        requestTask = HttpClient.addRequest(ModelRequest(1, HttpConstant.SEARCH.SUGGEST_WORD, listener).apply { setPostParameters(params) })
    }


    fun onKeywordChanged(s: Editable) {
        // Normal edits request suggestions for the trimmed text. When the flag is set, this one
        // edit hides the view instead and the flag is consumed.
        if (!suggestEnabled) {
            //获取联想词
            this.requestSuggestions(s.toString().trim { it <= ' ' }, defaultNum)
        } else {
            suggestEnabled = false
            adapter!!.setData("", ArrayList())
            visibility = View.GONE
        }
    }

    fun hideLoading() {
        loadingManager.showContent()
    }
}
