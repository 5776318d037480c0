/*
 * Runs a bottom dialog where a room background is picked from a single page of backgrounds and
 * saved to the server. The pages talk back through PLiveBackgroundListener: setBackground records
 * the pick and updates the confirm button, and getBackground reads the pick. Confirm sends a
 * default-background or a specific-background request for roomId through ProomUtils. On success,
 * savedBackground becomes the submitted bean. On dismiss, any saved background is reported through
 * onBackgroundChosen, both selections are cleared, and onBackgroundReset runs. Create the dialog
 * through create, so roomId is set before the first show builds the page and refreshes it.
 */
package com.bralefen.live.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout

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
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class PLiveChooseBackgroundsDialog(context: Context) : BottomShowDialog(context), PLiveBackgroundListener,
    DialogInterface.OnShowListener, DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener {

    private var tabLayout: SlidingTabLayout? = null
    private var viewPager: ViewPager? = null
    private var adapter: PLiveChooseBackgroundsAdapter? = null
    private var emptyView: ViewEmpty? = null

    private var confirmButton: Button? = null

    private var roomId: String = ""

    private var listener: PLiveChooseBackgroundListener? = null

    /**
     * The last background the server accepted while this dialog was open; onDismiss reports it and
     * then clears it.
     */
    private var savedBackground: PRoomBackgroundBean? = null
    /**
     * The background currently picked on a page; it may differ from savedBackground until confirm
     * succeeds.
     */
    private var selectedBackground: PRoomBackgroundBean? = null

    companion object {
        /**
         * With a null bean only the room id is set and nothing is selected.
         */
        fun create(context: Context, m_liveid: String, listener: PLiveChooseBackgroundListener, bean: PRoomBackgroundBean?): PLiveChooseBackgroundsDialog{
            return PLiveChooseBackgroundsDialog(context).apply {
                setListener(listener)
                if(bean!=null) {
                    setRoomIdAndSelect(m_liveid, bean)
                } else {
                    // With no bean, setRoomIdAndSelect is skipped and only the room id is stored.
                    roomId = m_liveid
                }
            }
        }
    }

    fun setListener(listener: PLiveChooseBackgroundListener?) {
        this.listener = listener
    }

    /**
     * Forwards the pick to the caller; onDismiss also uses it to report the saved background.
     */
    override fun onBackgroundSelected(model: PRoomBackgroundBean) {
        listener?.onBackgroundChosen(model)
    }

    /**
     * Fixed height of 370dp, converted to pixels for the current display.
     */
    override fun getDialogHeight(): Int {
        return DisplayUtils.dip2px(370f)
    }

    override fun initWindow(context: Context?) {
        super.initWindow(context)

        window?.let {
            it.attributes.windowAnimations =
                R.style.ey
            it.setBackgroundDrawableResource(R.drawable.c9g)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            // Clears dimming so the screen behind stays fully visible while picking.
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialog keeps a single show listener and a single dismiss listener, so registering this
        // dialog replaces any set before onCreate.
        setOnShowListener(this)
        setOnDismissListener(this)

        tabLayout = findViewById(R.id.k8)
        viewPager = findViewById(R.id.exu)
        // The adapter receives this dialog as its PLiveBackgroundListener, which is how pages
        // reach setBackground and getBackground.
        adapter = PLiveChooseBackgroundsAdapter(this)
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(this)
        tabLayout?.setViewPager(viewPager)

        confirmButton = findViewById(R.id.pz)
        confirmButton?.setOnClickListener(this)

        val errorView = findViewById<ViewError>(com.qihoo.qchatkit.R.id.error_view)
        emptyView = findViewById(com.qihoo.qchatkit.R.id.empty_view)
        emptyView?.setEmptyText(StringUtils.getString(R.string.bx0))
        val loadingView = findViewById<ViewLoading>(com.qihoo.qchatkit.R.id.loading_view)
        val loading_layer = findViewById<LinearLayout>(R.id.bmb)

        // onCreate runs at the first show, after create has already stored any preselected bean.
        // At that point the button is forced off, so a preselection alone does not enable it.
        updateConfirmButton(null, null)
        initPages()
    }

    override fun getLayoutId(): Int {
        return R.layout.acv
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.pz -> {
                // With nothing picked, a toast is shown and no request is sent.
                if (selectedBackground == null) {
                    ToastUtils.showToast(context, "未选中任何背景")
                    return
                }
                // The default background has its own request, which sends only the room id; other
                // backgrounds send their id as well.
                if (ProomUtils.isDefaultBackground(selectedBackground!!)) {
                    setDefaultBackground()
                } else {
                    setBackground2(selectedBackground)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each show reloads the adapter for the current room.
     */
    override fun onShow(dialog: DialogInterface?) {
        refreshAdapterRoom(roomId)
    }

    /**
     * Reports the saved background before clearing the state, so the caller ends up with what the
     * server last accepted, not with an unsaved pick.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (savedBackground != null) {
            onBackgroundSelected(savedBackground!!)
        }
        savedBackground = null
        this.selectedBackground = null
        listener?.onBackgroundReset()
    }

    override fun getBackground(): PRoomBackgroundBean? = selectedBackground

    override fun onDismiss2() {
        refreshAdapterRoom(roomId)
    }

    /**
     * Besides storing the pick, notifies the adapter so pages redraw their selection, then
     * recomputes the button state.
     */
    override fun setBackground(background: PRoomBackgroundBean?) {
        selectedBackground = background
        adapter?.onSelectionChanged()
        updateConfirmButton(selectedBackground, savedBackground)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        val currentPageView = adapter?.getPageView(position)
        // A page that is missing or says nothing leaves the button visible; INVISIBLE hides it but
        // keeps its space in the layout.
        val hideButton: Boolean = currentPageView?.shouldHideConfirmButton() ?: false
        confirmButton?.visibility = if (hideButton) View.INVISIBLE else View.VISIBLE
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Builds one page whose roomId is taken when onCreate runs, which is why create must set
     * roomId before the first show.
     */
    private fun initPages() {
        val pageList = ArrayList<PRoomBackgroundsPageBean>()
        run {
            val pageBean = PRoomBackgroundsPageBean()
            pageBean.title = "选择背景"
            pageBean.roomId = roomId
            pageBean.requestUrl = HttpConstant.VoiceLive.pliveCommonBackgrounds
            pageList.add(pageBean)
        }

        adapter?.setPages(pageList)
        // The tab strip is refreshed after the adapter gets its pages, so its tabs match the new
        // page list.
        tabLayout?.notifyDataSetChanged()
        viewPager?.currentItem = 0
    }

    private fun refreshAdapterRoom(roomId: String) {
        adapter?.refresh(roomId)
    }

    private fun setDefaultBackground() {
        // Captures the pick at submit time, so a change made while the request is in flight does
        // not alter what is recorded as saved.
        val submitted = selectedBackground
        val listener = object : ModelRequestListener<BaseBean?> {
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                var msg = msg
                if (TextUtils.isEmpty(msg)) {
                    msg = "设置默认背景失败"
                }
                ToastUtils.showToast(getContext(), msg)
            }

            override fun onAsyncResponse(bean: BaseBean?) {}
            override fun onResponse(bean: BaseBean?) {
                savedBackground = submitted
                // Compares the current pick with the new saved one; if the user has not picked
                // again, they match and the button turns off.
                updateConfirmButton(selectedBackground, savedBackground)

                adapter?.onDefaultBackgroundSaved()

                ToastUtils.showToast(getContext(), "设置默认背景成功")
            }
        }
        ProomUtils.setDefaultBackground(roomId, listener)
    }

    /**
     * A null bean sends no request and gives no feedback.
     */
    private fun setBackground2(bean: PRoomBackgroundBean?) {
        if (bean == null) return
        val submitted = bean
        val listener = object : ModelRequestListener<BaseBean?> {
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                var msg = msg
                if (TextUtils.isEmpty(msg)) {
                    msg = "设置背景失败"
                }
                ToastUtils.showToast(getContext(), msg)
            }

            override fun onAsyncResponse(bean: BaseBean?) {}
            override fun onResponse(bean: BaseBean?) {
                savedBackground = submitted
                updateConfirmButton(selectedBackground, savedBackground)

                adapter?.onBackgroundSaved()

                ToastUtils.showToast(getContext(), "设置背景成功")
            }
        }
        ProomUtils.setBackground(roomId, bean.getId(), listener)
    }

    /**
     * The button is enabled only when there is a pick and ProomUtils.isSameBackground says it
     * differs from the saved one. For example, the (null, null) call from onCreate always disables
     * it.
     */
    private fun updateConfirmButton(tempSavedBackground: PRoomBackgroundBean?, serviceBackground: PRoomBackgroundBean?) {
        confirmButton?.isEnabled = tempSavedBackground != null && !ProomUtils.isSameBackground(tempSavedBackground, serviceBackground)
    }

    /**
     * Goes through setBackground, but before onCreate the adapter and button are still null, so
     * only the selection is stored.
     */
    private fun setRoomIdAndSelect(roomId: String, bean: PRoomBackgroundBean?) {
        this.roomId = roomId
        setBackground(bean)
    }

}
