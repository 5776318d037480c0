/*
 * Pages the anchor's member list from the club memberList endpoint into a RecyclerView of plain
 * text rows. loadPage() is the only way requests start. It runs once when the view is created, and
 * again whenever a scroll leaves the list unable to move further down. The loading and hasMore
 * flags keep at most one request in flight and stop requests after the last page. Each answer
 * appends to members and moves offset to the value the server returned.
 */
package com.bralefen.fansgroup.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.InjectHelper
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.MemberInfo
import com.bralefen.fansgroup.member.service.parseMemberList
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject
import com.bralefen.utils.StringUtilsLite

/**
 * The member tab of the fans group page: the group's members, newest page last; tapping one opens
 * the user's page.
 */
class MemberFragment : BaseFragment() {

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchor_id"
        private const val KEY_GROUP_ID = "key_group_id"
        private const val KEY_MEMBER_COUNT = "key_member_count"

        fun newInstance(anchorId: String, groupId: String, memberCount: Int) = MemberFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_ANCHOR_ID, anchorId)
                putString(KEY_GROUP_ID, groupId)
                putInt(KEY_MEMBER_COUNT, memberCount)
            }
        }
    }

    private val members = ArrayList<MemberInfo>()
    /**
     * Read from the arguments on every call, and 0 when absent. The title depends on this value.
     */
    private val memberCount get() = arguments?.getInt(KEY_MEMBER_COUNT) ?: 0
    private var anchorId = ""
    /**
     * Starts at 0 and is then replaced by the server's offset, not counted locally.
     */
    private var offset = 0
    private var loading = false
    private var hasMore = true
    private val adapter = MemberAdapter()

    /**
     * A count of 25 fills the formatted count string. A count of 0, or a missing argument, gives
     * the plain members label.
     */
    override fun getTitle(): String =
        if (memberCount > 0) StringUtilsLite.getString(R.string.fansgroup_member_count, memberCount) else StringUtilsLite.getString(R.string.fansgroup_members)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        anchorId = arguments?.getString(KEY_ANCHOR_ID) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This fires on every scroll event while the bottom is reached. The guard in
                // loadPage() turns the repeats into no-ops.
                if (!recyclerView.canScrollVertically(1)) loadPage()
            }
        })
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPage()
    }

    private fun loadPage() {
        if (loading || !hasMore) return
        loading = true
        val request = JsonRequest(0, "https://${HttpConstant.HOST}/club/memberList", object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                // Only the flag is cleared and hasMore stays as it was, so the next scroll to the
                // bottom retries the same offset.
                loading = false
            }

            override fun onResponse(jsonObj: JSONObject?) {
                loading = false
                // If the answer cannot be parsed, offset and hasMore stay unchanged and no rows
                // are added.
                val page = parseMemberList(jsonObj) ?: return
                // A null list adds no rows, but the page's offset and more flag are still applied.
                page.list?.let { members.addAll(it) }
                offset = page.offset
                hasMore = page.more
                adapter.notifyDataSetChanged()
            }
        })
        request.addGetParameter("anchor_uid", anchorId)
        request.addGetParameter("offset", offset.toString())
        HttpClient.addRequest(request)
    }

    private inner class MemberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            // Converts 12 dp to pixels; at density 2.0 that is 24 px on every side.
            val pad = (12 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(pad, pad, pad, pad)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun getItemCount() = members.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // With no user_info, the row shows empty text and tapping it does nothing.
            val user = members[position].user_info
            (holder.itemView as TextView).text = user?.verifiedName ?: ""
            holder.itemView.setOnClickListener {
                // Nothing opens when the host has not set a FansGroupInterface or the uid is null.
                // The tapped view supplies the context.
                user?.uid?.let { uid -> InjectHelper.getMemberInterface()?.openUserPage(it.context, uid) }
            }
        }
    }
}
