package com.bralefen.detail.refactor.livefeature.proom.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsPageBean
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.PLiveBackgroundListener
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.PLiveChooseBackgroundsAdapter
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils
import com.bralefen.mytask.slidingTabLayout.SlidingTabLayout
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

/**
 * The party room's background picker (from the room's settings): the backgrounds as tiles; a
 * tapped tile shows behind the room's seats at once (the listener), and confirm saves it as the
 * room's background.
 */
class PRoomChooseBackgroundsDialog(context: Context) : BottomShowDialog(context), PLiveBackgroundListener {
    private var roomId: String = ""
    private var listener: PRoomChooseBackgroundListener? = null
    private var selected: PRoomBackgroundBean? = null
    private var adapter: PLiveChooseBackgroundsAdapter? = null

    companion object {
        fun newInstance(activity: Activity, roomId: String?, listener: PRoomChooseBackgroundListener?, fromOwner: Boolean): PRoomChooseBackgroundsDialog {
            return PRoomChooseBackgroundsDialog(activity).apply {
                setOwnerActivity(activity)
                this.roomId = roomId ?: ""
                this.listener = listener
            }
        }
    }

    fun setBackgroundListener(listener: PRoomChooseBackgroundListener?) {
        this.listener = listener
    }

    /** The room shows the background. */
    fun applyBackground(background: PRoomBackgroundBean) {
        listener?.applyBackgroundBean(background)
    }

    /** The room's backgrounds changed on the server: the pages load them again. */
    fun updateBackgrounds(nextCursor: String?, jsonList: String?) {
        adapter?.refresh(roomId)
    }

    override fun getLayoutId(): Int = R.layout.acv

    override fun getDialogHeight(): Int = DisplayUtils.dip2px(370f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewPager = findViewById<ViewPager>(R.id.exu)
        adapter = PLiveChooseBackgroundsAdapter(this)
        viewPager?.adapter = adapter
        findViewById<SlidingTabLayout>(R.id.k8)?.setViewPager(viewPager)
        findViewById<Button>(R.id.pz)?.setOnClickListener(this)
        val page = PRoomBackgroundsPageBean()
        page.title = context.getString(R.string.watch_proom_backgrounds)
        page.roomId = roomId
        page.requestUrl = HttpConstant.VoiceLive.pliveCommonBackgrounds
        adapter?.setPages(listOf(page))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id != R.id.pz) {
            return
        }
        val background = selected
        if (background == null) {
            ToastUtils.showToast(context, context.getString(R.string.watch_proom_background_none))
            return
        }
        ProomUtils.setBackground(roomId, background.id, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}

            override fun onResponse(bean: BaseBean?) {
                applyBackground(background)
                dismiss()
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                ToastUtils.showToast(context, if (TextUtils.isEmpty(msg)) context.getString(R.string.watch_proom_background_failed) else msg)
            }
        })
    }

    override fun getBackground(): PRoomBackgroundBean? = selected

    override fun setBackground(background: PRoomBackgroundBean?) {
        selected = background
        adapter?.onSelectionChanged()
    }

    /** A tapped tile: the room shows it while the picker is open. */
    override fun onBackgroundSelected(background: PRoomBackgroundBean) {
        applyBackground(background)
    }

    override fun onDismiss2() {
        adapter?.refresh(roomId)
    }
}
