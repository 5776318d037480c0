/*
 * Pages through the room's bosses with a RecyclerListViewWrapper. The wrapper calls the loader's
 * loadPage on a refresh and loadMore when the list is scrolled on. Both go through request, which
 * asks BossClubManager for a page of every status and keeps the server's cursor for the next page.
 * The list is built and first refreshed in onViewCreated, and the wrapper reference is dropped in
 * onDestroyView.
 */
package com.bralefen.bossclub.myboss

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.IBossClubHelper
import com.bralefen.bossclub.R
import com.bralefen.bossclub.myboss.adapter.BossClubMyBossAdapter
import com.bralefen.bossclub.myboss.bean.BossClubMyBossResultBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import kotlinx.android.parcel.Parcelize

/**
 * The anchor's tab of the boss club page: the bosses of his room (every member, lit or not), 20 a
 * page, from the room of the screen that hosts the page.
 */
class BossClubMyBossFragment : BaseFragment() {

    @Parcelize
    data class BossClubMyBossArgs(val uid: String) : Parcelable

    companion object {
        private const val KEY_ARGS = "key_boss_club_my_boss"
        private const val PAGE_SIZE = 20

        /** Bosses of every status. */
        private const val STATUS_ALL = 0

        @JvmStatic
        fun newInstance(args: BossClubMyBossArgs) = BossClubMyBossFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_ARGS, args) }
        }
    }

    private var wrapper: RecyclerListViewWrapper<BossClubMyBossResultBean, BossClubMyBossResultBean>? = null

    /**
     * Looked up again on every request, not kept. It is null when the fragment is detached, when
     * the activity is not an IBossClubHelper, or when it has no manager. That null is passed to
     * requestMyBossList as it is.
     */
    private val roomId: String?
        get() = (activity as? IBossClubHelper)?.getBossClubManager()?.getRoomId()

    private val loader = object : RecyclerListViewWrapper.RefreshListener<BossClubMyBossResultBean, BossClubMyBossResultBean> {
        // The one cursor shared by refresh and loadMore: the offset from the server's last reply.
        // A refresh asks from 0 and then stores the new reply's offset, so the next loadMore
        // continues the fresh list.
        private var offset = 0

        override fun loadPage(callback: RecyclerListViewWrapper.RefreshCallback<BossClubMyBossResultBean, BossClubMyBossResultBean>, cached: Boolean) {
            // A refresh always starts at 0, whatever the cached flag says. Without a result, the
            // "more" flag passed on is false.
            request(0) { result, ok ->
                callback.onRefreshed(result, ok, result?.more == true)
            }
        }

        override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<BossClubMyBossResultBean, BossClubMyBossResultBean>) {
            request(offset) { result, ok ->
                callback.onMoreLoaded(result, ok, result?.more == true)
            }
        }

        private fun request(from: Int, done: (BossClubMyBossResultBean?, Boolean) -> Unit) {
            BossClubManager.requestMyBossList(roomId, STATUS_ALL, from, PAGE_SIZE, object : ModelRequestListener<BossClubMyBossResultBean> {
                override fun onResponse(result: BossClubMyBossResultBean?) {
                    // With a reply, the cursor becomes the server's offset; for example, a page
                    // asked from 0 that returns offset 20 makes the next loadMore ask from 20. A
                    // null reply sets the cursor to the position just asked for, so the next
                    // loadMore asks for that page again.
                    offset = result?.offset ?: from
                    // A null body counts as a failed load, not as an empty page.
                    done(result, result != null)
                }

                // Only onResponse delivers a page; this callback is left empty.
                override fun onAsyncResponse(result: BossClubMyBossResultBean?) {
                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, result: BossClubMyBossResultBean?) {
                    // The cursor is left as it was, so a later loadMore asks from the same place.
                    done(null, false)
                }
            })
        }
    }

    override fun getTitle(): String = "我的老板"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_boss_club_my_boss, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is given the wrapper itself. refresh() starts the first loadPage as soon as
        // the list is set up.
        wrapper = view.findViewById<RecyclerListViewWrapper<BossClubMyBossResultBean, BossClubMyBossResultBean>>(R.id.my_boss_list).apply {
            setupList(LinearLayoutManager(view.context), BossClubMyBossAdapter(view.context, this), loader, null)
            refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no list view once its view is gone.
        wrapper = null
    }
}
