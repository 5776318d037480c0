/*
 * Shows a bottom dialog that lists the PK modes (match and invite) described by a server display
 * config. showForType opens the dialog, records configType and calls loadConfig. loadConfig first
 * draws any JSON cached in preferences for that type, then fetches fresh config, caches it and
 * draws it again. bindConfig tags the match item with pkType 1 and the invite item with 2, and
 * onItemClick maps these tags back to PKTypeListener calls.
 */
package com.bralefen.pk.linkpk.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.utils.JSONUtils
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.competition.views.PkDialogTopBar
import com.bralefen.pk.linkpk.LinkPkUtils
import com.bralefen.pk.linkpk.adapter.OnPKTypeItemClickListener
import com.bralefen.pk.linkpk.adapter.PKTypesAdapter
import com.bralefen.pk.linkpk.bean.PkDisplayConfigItemBean
import com.bralefen.pk.linkpk.bean.PkDisplayConfigResultBean
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.recyclerview.GridItemDecoration
import com.ixvavan.kuaiya.R

class PkTypeDisplayDialog private constructor(
    activity: Activity,
    liveId: String,
) : BottomShowDialog(activity, R.style.fq), OnPKTypeItemClickListener, PkDialogTopBar.DialogTopbarCallback {

    private var listener: PKTypeListener? = null
    private var configType: Int = 0
    /**
     * Each config type has its own cache entry. For example, configType 3 gives
     * "display_data_cache3". configType must be set before this key is read.
     */
    private fun cacheKey() = "display_data_cache$configType"
    private var topBar: PkDialogTopBar? = null
    private var typesContainer: ViewGroup? = null

    fun setListener(listener: PKTypeListener?) {
        this.listener = listener
    }

    private var typesAdapter: PKTypesAdapter? = null

    fun showForType(configType: Int) {
        // Showing first runs onCreate, so topBar and typesAdapter exist before bindConfig draws
        // cached data. configType is then set before loadConfig reads the cache key.
        super.show()
        this.configType = configType
        loadConfig(configType)
    }

    override fun getLayoutId(): Int = R.layout.pc

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        typesContainer = findViewById(R.id.ekj)
        typesContainer?.let {
            val params = it.layoutParams
            if (params != null) {
                // The list container is 40% of the screen height, cut down to whole pixels. For
                // example, a screen 2001 px high gives 800 px.
                params.height = (DisplayUtils.getScreenHeight() * 0.40F).toInt()
            }
        }
        typesContainer?.let {
            val layoutParams = it.layoutParams
            // Setting the same params object again makes the view lay out with the changed height.
            it.layoutParams = layoutParams
        }
        topBar = findViewById(R.id.acz)
        topBar?.setCallback(this)
        topBar?.setBackVisible(false)
        topBar?.setRightVisible(false)

        val recyclerView: RecyclerView = findViewById(R.id.d_s)
        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val gap = DisplayUtils.dip2px(20F)
        recyclerView.addItemDecoration(GridItemDecoration(gap, gap, 0, 0))
        typesAdapter = PKTypesAdapter()
        typesAdapter?.setOnItemClickListener(this)
        recyclerView.adapter = typesAdapter
    }

    override fun onItemClick(model: PkDisplayConfigItemBean) {
        // Tags 1 and 2 come from bindConfig. Any other value does nothing and leaves the dialog
        // open.
        when (model.pkType) {
            1 -> {
                listener?.onMatchSelected(false)
                dismiss()
            }
            2 -> {
                listener?.onInviteSelected()
                dismiss()
            }
        }
    }

    private fun loadConfig(type: Int) {
        // 先读取缓存
        val cacheValue = PreferenceManagerLite.getString(cacheKey(), "")
        // A missing cache entry and JSON that fails to parse are both skipped. A good entry is
        // drawn at once, so the list appears before the network replies.
        if (!TextUtils.isEmpty(cacheValue)) {
            val cacheModel = JSONUtils.fromJson(PkDisplayConfigResultBean::class.java, cacheValue)
            if (cacheModel != null) {
                bindConfig(cacheModel)
            }
        }
        // 再下载新的
        LinkPkUtils.getDisplayConfig(type, object : ModelRequestListener<PkDisplayConfigResultBean> {
            override fun onResponse(response: PkDisplayConfigResultBean?) {
                // A null response, a missing config or a non-zero errno goes to an empty
                // onFailure. Whatever the cache drew stays on screen, and the cache keeps its old
                // value.
                if (response == null || response.config == null || response.errno != 0) {
                    onFailure(null, -1, "", null)
                    return
                }
                // The cache stores response.data, which the next loadConfig parses back as a
                // PkDisplayConfigResultBean.
                PreferenceManagerLite.setString(cacheKey(), response.data)
                bindConfig(response)
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, resp: PkDisplayConfigResultBean?) {}

            override fun onAsyncResponse(response: PkDisplayConfigResultBean?) {}
        })
    }

    /**
     * bindConfig can run twice for one showing, once from the cache and once from the network.
     * Each run replaces the title and all adapter data.
     */
    private fun bindConfig(bean: PkDisplayConfigResultBean) {
        topBar?.setTitle(bean.title)
        topBar?.setRightVisible(false)
        topBar?.setRightText("")
        val list = ArrayList<PkDisplayConfigItemBean>()
        val match = bean.config?.match
        // The tag is written onto the item objects themselves. The list keeps the order match then
        // invite and leaves out null entries, so a config with only an invite gives a one-item
        // list.
        match?.pkType = 1
        if (match != null) {
            list.add(match)
        }
        val invite = bean.config?.invite
        invite?.pkType = 2
        if (invite != null) {
            list.add(invite)
        }
        typesAdapter?.setData(list)
    }

    override fun onRightClick() {

    }

    override fun onLeftClick() {

    }

    companion object {
        fun newInstance(
            activity: Activity,
            liveId: String,
            pkTypeListener: PKTypeListener,
        ): PkTypeDisplayDialog {
            val dialog = PkTypeDisplayDialog(activity, liveId)
            dialog.setListener(pkTypeListener)
            return dialog
        }
    }

}
