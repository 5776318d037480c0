/*
 * Shows a fans group's VIP seats as a list. Its params come from the arguments. onViewCreated asks
 * the server for the seats, parseSeat turns each entry into a locked, open or held seat, and the
 * adapter draws one text row per seat. Taps go to the parent fragment when it is a
 * FansGroupNavigator, which can report results back through updateVipMember, resetVipMember and
 * updateVipName. Each of these swaps one seat in place. Only the anchor, when anchorId equals uid,
 * can act on seats.
 */
package com.bralefen.fansgroup.vips

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.vips.name.ModifyVipNameResult
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import com.bralefen.utils.StringUtilsLite

/**
 * The VIP tab of the fans group page: the group's VIP seats. The anchor taps a seat's name to rename
 * it and the seat to pick or change its member; locked seats only show their unlock level.
 */
class FansGroupVipFragment : BaseFragment() {

    @Parcelize
    data class FansGroupVipFragmentParams(val anchorId: String, val uid: String) : Parcelable

    companion object {
        private const val KEY_PARAMS = "key_params"

        /**
         * The params travel in the arguments bundle so they are still there when the fragment is
         * recreated.
         */
        fun newInstance(params: FansGroupVipFragmentParams) = FansGroupVipFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_PARAMS, params) }
        }

        /** One seat of the answer's "list"; a seat without uid is open, one with lock_level > 0 locked. */
        fun parseSeat(position: Int, json: JSONObject): AbstractVipMember {
            val name = json.optString("vip_name")
            // A lock level above 0 comes first: such a seat is shown as locked even if it also has
            // a uid.
            val lock = json.optInt("lock_level", 0)
            val uid = json.optString("uid")
            return when {
                lock > 0 -> LockedMemberPlaceHolder(position, name, lock)
                uid.isNullOrEmpty() -> NoMemberPlaceHolder(position, name)
                else -> FansGroupVipMember(position, name, uid, json.optString("nickname"), json.optString("avatar"))
            }
        }
    }

    private val seats = ArrayList<AbstractVipMember>()
    private lateinit var params: FansGroupVipFragmentParams
    private val adapter = SeatAdapter()

    /**
     * The viewer is the anchor when both ids are the same string.
     */
    private val isAnchor get() = params.anchorId == params.uid

    override fun getTitle(): String = StringUtilsLite.getString(R.string.fansgroup_vip)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to empty ids, so params is always set before onCreateView
        // and onViewCreated read it.
        params = arguments?.getParcelable(KEY_PARAMS) ?: FansGroupVipFragmentParams("", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@FansGroupVipFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The seat list is requested each time the view is created, e.g. again when the fragment
        // comes back from the back stack.
        val request = JsonRequest(0, "https://${HttpConstant.API_HOST}/Club/Vip/getList?f=wuye_android", object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                // No toast when the fragment has no context any more or the server sent no
                // message.
                val ctx = context ?: return
                if (!errmsg.isNullOrEmpty()) Toast.makeText(ctx, errmsg, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(jsonObj: JSONObject?) {
                // An answer without data.list leaves the current seats as they are.
                val list = jsonObj?.optJSONObject("data")?.optJSONArray("list") ?: return
                seats.clear()
                for (i in 0 until list.length()) {
                    // Each seat's position is its index in the answer's list.
                    list.optJSONObject(i)?.let { seats.add(parseSeat(i, it)) }
                }
                adapter.notifyDataSetChanged()
            }
        })
        request.addGetParameter("anchor_uid", params.anchorId)
        HttpClient.addRequest(request)
    }

    /**
     * Both this and resetVipMember go through replace, so out-of-range positions are ignored.
     */
    fun updateVipMember(position: Int, member: FansGroupVipMember) = replace(position, member)

    fun resetVipMember(position: Int, noVipMember: NoMemberPlaceHolder) = replace(position, noVipMember)

    fun updateVipName(result: ModifyVipNameResult) {
        // An unknown position is ignored; copy keeps the other fields of the seat and changes only
        // its name.
        val seat = seats.getOrNull(result.position) ?: return
        replace(result.position, when (seat) {
            is FansGroupVipMember -> seat.copy(vipName = result.name)
            is NoMemberPlaceHolder -> seat.copy(vipName = result.name)
            is LockedMemberPlaceHolder -> seat.copy(vipName = result.name)
            else -> seat
        })
    }

    /**
     * Swaps one seat and redraws only that row; the seat count never changes here.
     */
    private fun replace(position: Int, seat: AbstractVipMember) {
        // Positions outside the list are ignored, e.g. a result that arrives after a reload
        // returned fewer seats.
        if (position !in seats.indices) return
        seats[position] = seat
        adapter.notifyItemChanged(position)
    }

    private inner class SeatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            // 12 dp converted to pixels with the screen density, e.g. 36 px at density 3.
            val pad = (12 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(pad, pad, pad, pad)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun getItemCount() = seats.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val seat = seats[position]
            val view = holder.itemView as TextView
            view.text = when (seat) {
                is FansGroupVipMember -> "${seat.vipName}  ${seat.nickname}"
                is LockedMemberPlaceHolder -> view.context.getString(R.string.fansgroup_vip_locked, seat.vipName, seat.unlockLevel)
                else -> view.context.getString(R.string.fansgroup_vip_open, seat.vipName)
            }
            // The navigator is looked up on each bind; if the parent is not one, taps do nothing.
            val navigator = parentFragment as? FansGroupNavigator
            view.setOnClickListener {
                // A tap opens the member search for open and held seats, and only for the anchor;
                // locked seats ignore taps.
                if (isAnchor && seat !is LockedMemberPlaceHolder) navigator?.showVipSearch(params.anchorId, seat.position, seat)
            }
            view.setOnLongClickListener {
                if (isAnchor) navigator?.showEditVipName(seat.vipName, seat.position)
                // The long press is consumed only for the anchor, so for other viewers it is not
                // handled here.
                isAnchor
            }
        }
    }
}
