package com.bralefen.guard.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.dialog.bean.ExpeditionAuthorBean
import com.bralefen.guard.dialog.bean.GuardInvadeBean
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R
import org.json.JSONObject

/**
 * The rooms the current user's guard can set out to invade. showList asks the server for them;
 * tapping a room sends the invade request for it and, once it is taken, closes the list and
 * tells the listener.
 */
class ExpeditionListDialog(private val activity: Activity) : Dialog(activity, com.qihoo.qchatkit.R.style.CustomDialog) {

    private var listener: ExpeditionListDialogListener? = null
    private val titleView = TextView(activity)
    private val emptyView = TextView(activity)
    private val listView = RecyclerView(activity)
    private val rooms = ArrayList<ExpeditionAuthorBean>()
    private var openUid: String? = null
    private var inviteStatus = 1
    private var listTask: HttpTask? = null
    private var invadeTask: HttpTask? = null

    private inner class RoomHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val avatar = SimpleDraweeView(row.context)
        val name = TextView(row.context)
        val watching = TextView(row.context)

        init {
            val size = (40 * row.resources.displayMetrics.density).toInt()
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(size / 4, size / 4, size / 4, size / 4)
            name.setTextColor(Color.WHITE)
            name.setPadding(size / 4, 0, 0, 0)
            watching.setTextColor(Color.LTGRAY)
            row.addView(avatar, LinearLayout.LayoutParams(size, size))
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(watching)
        }

        fun bind(room: ExpeditionAuthorBean) {
            name.text = room.nickname ?: room.uid
            watching.text = room.watching.toString()
            FrescoImageLoader.getInstance().loadImage(avatar, room.avatar, "virtualpk")
            row.setOnClickListener { invade(room) }
        }
    }

    init {
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.parseColor("#E6222222"))
        titleView.setText(R.string.guard_expedition_title)
        titleView.setTextColor(Color.WHITE)
        titleView.gravity = Gravity.CENTER
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        titleView.setPadding(pad, pad, pad, pad)
        emptyView.setText(R.string.guard_expedition_empty)
        emptyView.setTextColor(Color.LTGRAY)
        emptyView.gravity = Gravity.CENTER
        emptyView.setPadding(pad, pad, pad, pad)
        listView.layoutManager = LinearLayoutManager(activity)
        listView.adapter = object : RecyclerView.Adapter<RoomHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RoomHolder(LinearLayout(parent.context))
            override fun getItemCount() = rooms.size
            override fun onBindViewHolder(holder: RoomHolder, position: Int) = holder.bind(rooms[position])
        }
        root.addView(titleView)
        root.addView(emptyView)
        root.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (320 * activity.resources.displayMetrics.density).toInt()))
        setContentView(root)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        setOnDismissListener {
            listTask?.cancel()
            invadeTask?.cancel()
        }
    }

    fun setListener(l: ExpeditionListDialogListener?) {
        listener = l
    }

    /**
     * openUid is the guard's owner, who invades; inviteStatus is sent as the list type and then
     * as the way of invading.
     */
    fun showList(openUid: String?, openLiveId: String?, streamId: String?, inviteStatus: Int) {
        this.openUid = openUid
        this.inviteStatus = inviteStatus
        rooms.clear()
        listView.adapter?.notifyDataSetChanged()
        emptyView.visibility = android.view.View.GONE
        if (!activity.isFinishing) {
            show()
        }
        listTask?.cancel()
        listTask = VirtualGuardNet.requestGuardInvade(inviteStatus.toString(), openUid, object : ModelRequestListener<GuardInvadeBean> {
            override fun onResponse(response: GuardInvadeBean?) {
                rooms.clear()
                response?.liveInfoList?.let { list -> rooms.addAll(list.filter { it.liveId != openLiveId }) }
                listView.adapter?.notifyDataSetChanged()
                emptyView.visibility = if (rooms.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: GuardInvadeBean?) {
                emptyView.visibility = android.view.View.VISIBLE
                if (!msg.isNullOrEmpty()) {
                    ToastUtils.showErrorToast(AppEnvLite.getContext(), msg)
                }
            }

            override fun onAsyncResponse(t: GuardInvadeBean?) {
            }
        })
    }

    private fun invade(room: ExpeditionAuthorBean) {
        if (invadeTask != null) {
            return
        }
        invadeTask = VirtualGuardNet.sendInvadeRequest(room.uid, null, 1, null, openUid, inviteStatus, object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                invadeTask = null
                if (!errmsg.isNullOrEmpty()) {
                    ToastUtils.showErrorToast(AppEnvLite.getContext(), errmsg)
                }
            }

            override fun onResponse(jsonObj: JSONObject?) {
                invadeTask = null
                dismissDialog()
                listener?.onClick()
            }
        })
    }

    fun dismissDialog() {
        if (isShowing) {
            dismiss()
        }
    }
}
