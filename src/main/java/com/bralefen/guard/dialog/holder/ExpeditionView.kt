/*
 * Lists the rooms the guard's owner can invade and sends the invade request for a tapped one. load
 * stores openUid and inviteStatus, clears the list, cancels any earlier list request and starts a
 * new one. Its response fills rooms, leaving out the room whose liveId matches this view's, and
 * shows the empty text when nothing is left. A row tap calls invade, which keeps one request in
 * flight through invadeTask and tells the dismiss listener's onConfirm once it succeeds. invade
 * sends the openUid and inviteStatus that the last load stored, and both requests are cancelled
 * when the view leaves the window.
 */
package com.bralefen.guard.dialog.holder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.dialog.ExpeditionListListener
import com.bralefen.guard.dialog.bean.ExpeditionAuthorBean
import com.bralefen.guard.dialog.bean.GuardInvadeBean
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ToastUtils
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R
import org.json.JSONObject

/**
 * The "invade" tab: the rooms the guard's owner can set out to invade, but the room it is opened
 * from (liveId). load asks the server for them; tapping a room sends the invade request for it,
 * and once it is taken the listener's onConfirm is told.
 */
@SuppressLint("ViewConstructor")
class ExpeditionView(context: Context, private val liveId: String?) : LinearLayout(context) {

    /**
     * Hidden while a list is loading; shown when the answer leaves no rooms or the request fails.
     */
    private val emptyView = TextView(context)
    private val listView = RecyclerView(context)
    /**
     * Backs the adapter, which reads it by position, so every change here is followed by
     * notifyDataSetChanged.
     */
    private val rooms = ArrayList<ExpeditionAuthorBean>()
    private var dismissListener: ExpeditionListListener? = null
    private var openUid: String? = null
    /**
     * Stays 1 until load sets it; invade sends whatever value load last stored.
     */
    private var inviteStatus = 1
    /**
     * Kept so that a new load or a detach can cancel the pending list request.
     */
    private var listTask: HttpTask? = null
    /**
     * Non-null only while an invade request is pending, which is also what makes invade ignore
     * further taps.
     */
    private var invadeTask: HttpTask? = null

    /**
     * Inner class so that a row's click can reach invade and the view's state.
     */
    private inner class RoomHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val avatar = SimpleDraweeView(row.context)
        val name = TextView(row.context)
        val watching = TextView(row.context)

        init {
            // The avatar is 40dp, and a quarter of that is the padding; at density 2 this gives an
            // 80px avatar and 20px padding.
            val size = (40 * row.resources.displayMetrics.density).toInt()
            row.orientation = HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(size / 4, size / 4, size / 4, size / 4)
            name.setTextColor(Color.WHITE)
            name.setPadding(size / 4, 0, 0, 0)
            watching.setTextColor(Color.LTGRAY)
            row.addView(avatar, LayoutParams(size, size))
            // Zero width with weight 1 lets the name take the leftover space, which pushes the
            // watching count to the right edge.
            row.addView(name, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(watching)
        }

        fun bind(room: ExpeditionAuthorBean) {
            // The uid is shown only when nickname is null; an empty nickname is shown as it is.
            name.text = room.nickname ?: room.uid
            watching.text = room.watching.toString()
            FrescoImageLoader.getInstance().loadImage(avatar, room.avatar, "virtualpk")
            // Set again on every bind because a recycled row now stands for a different room.
            row.setOnClickListener { invade(room) }
        }
    }

    init {
        orientation = VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        emptyView.setText(R.string.guard_expedition_empty)
        emptyView.setTextColor(Color.LTGRAY)
        emptyView.gravity = Gravity.CENTER
        emptyView.setPadding(pad, pad, pad, pad)
        emptyView.visibility = View.GONE
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = object : RecyclerView.Adapter<RoomHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RoomHolder(LinearLayout(parent.context))
            override fun getItemCount() = rooms.size
            override fun onBindViewHolder(holder: RoomHolder, position: Int) = holder.bind(rooms[position])
        }
        addView(emptyView)
        // The list has a fixed height of 320dp whatever the number of rooms.
        addView(listView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (320 * resources.displayMetrics.density).toInt()))
    }

    fun setDismissListener(dismissListener: ExpeditionListListener) {
        this.dismissListener = dismissListener
    }

    /**
     * openUid is the guard's owner, who invades; inviteStatus is sent as the list type and then
     * as the way of invading.
     */
    fun load(openUid: String?, inviteStatus: Int) {
        this.openUid = openUid
        this.inviteStatus = inviteStatus
        // Clearing before the request means the previous rooms can't be seen or tapped while the
        // new list loads.
        rooms.clear()
        listView.adapter?.notifyDataSetChanged()
        emptyView.visibility = View.GONE
        // Cancels the earlier list request so that only this load's request is left pending.
        listTask?.cancel()
        listTask = VirtualGuardNet.requestGuardInvade(inviteStatus.toString(), openUid, object : ModelRequestListener<GuardInvadeBean> {
            override fun onResponse(response: GuardInvadeBean?) {
                rooms.clear()
                // A null response or list leaves rooms empty, so the empty text shows. With a null
                // liveId, rooms whose liveId is null are the ones left out.
                response?.liveInfoList?.let { list -> rooms.addAll(list.filter { it.liveId != liveId }) }
                listView.adapter?.notifyDataSetChanged()
                emptyView.visibility = if (rooms.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: GuardInvadeBean?) {
                // rooms was already cleared by load, so a failure shows the empty text over an
                // empty list; the toast appears only when there is a message.
                emptyView.visibility = View.VISIBLE
                if (!msg.isNullOrEmpty()) {
                    ToastUtils.showErrorToast(AppEnvLite.getContext(), msg)
                }
            }

            override fun onAsyncResponse(t: GuardInvadeBean?) {
            }
        })
    }

    private fun invade(room: ExpeditionAuthorBean) {
        // A tap while an invade request is pending does nothing.
        if (invadeTask != null) {
            return
        }
        // The tapped room's uid is sent together with the openUid and inviteStatus that load
        // stored.
        invadeTask = VirtualGuardNet.sendInvadeRequest(room.uid, null, 1, null, openUid, inviteStatus, object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                // Cleared on failure so the user can tap a room again.
                invadeTask = null
                if (!errmsg.isNullOrEmpty()) {
                    ToastUtils.showErrorToast(AppEnvLite.getContext(), errmsg)
                }
            }

            override fun onResponse(jsonObj: JSONObject?) {
                // Cleared before onConfirm, so a later invade from this view is not blocked.
                invadeTask = null
                dismissListener?.onConfirm()
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels both tasks; a null task is skipped.
        listTask?.cancel()
        invadeTask?.cancel()
    }
}
