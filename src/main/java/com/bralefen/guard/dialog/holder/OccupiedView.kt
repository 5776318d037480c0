/*
 * Shows a dialog list of occupied-user rows that can be refreshed, fetched through
 * OccupiedUseCase, and each item row shows a live countdown. Construction inflates the layout,
 * connects a RecyclerListViewWrapper to ExpeditionAdapter and refreshListener, starts the shared
 * OccupiedTimerManager and calls refresh. Both loadPage and loadMore run the same use-case request
 * and post its result to the UI thread through JobWorker before answering the wrapper's callback.
 * Holders register with the timer by adapter position while attached, and drop out when detached
 * or when their countdown reaches zero.
 */
package com.bralefen.guard.dialog.holder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.guard.OccupiedTimerManager
import com.bralefen.guard.dialog.ExpeditionListListener
import com.bralefen.guard.dialog.net.OccupiedUseCase
import com.bralefen.guard.dialog.view.OccupiedEmptyView
import com.bralefen.guard.dialog.view.OccupiedItemView
import com.bralefen.guard.dialog.view.OccupiedTitleView
import com.bralefen.guard.model.OccupiedUserBean
import com.bralefen.guard.model.OccupiedUserList
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JobWorker
import com.ixvavan.kuaiya.R

/**
 * Row clicks are handled here rather than in the holder: bind makes this view each item row's
 * click listener and stores the row's bean as its tag.
 */
@SuppressLint("ViewConstructor")
class OccupiedView(context: Context, private val author: String?, private val uid: String?) : ConstraintLayout(context), View.OnClickListener {

    private val wrapper: RecyclerListViewWrapper<List<OccupiedUserBean>, List<OccupiedUserBean>>
    private val adapter: ExpeditionAdapter
    /**
     * One instance built from the constructor values serves both loadPage and loadMore.
     */
    private val useCase = OccupiedUseCase(author, uid)
    /**
     * Stays null until setDismissListener is called, and onClick then still launches but skips
     * onClose.
     */
    private var dismissListener: ExpeditionListListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.aas, this, true)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        wrapper = findViewById(R.id.al2)
        // Transparent, so the dialog background shows through the list, swipe layout, empty view
        // and error view.
        wrapper.recyclerView.setBackgroundColor(Color.TRANSPARENT)
        wrapper.swipeLayout.setBackgroundColor(Color.TRANSPARENT)
        adapter = ExpeditionAdapter(wrapper, context)
        // 1 is the vertical orientation. refreshListener is declared further down but has only a
        // getter and no backing field, so reading it here during init already returns a usable
        // object.
        wrapper.setupList(LinearLayoutManager(context, 1, false), adapter, refreshListener, null)
        // 0 is the same int as Color.TRANSPARENT, which matches the list backgrounds set above.
        wrapper.emptyView.setBgColor(0)
        wrapper.emptyView.setEmptyText("暂无符合条件的直播间")
        wrapper.getErrorView().setBgColor(0)
        // Holders register with this shared timer in onViewAttachedToWindow, so it is started
        // before the first refresh fills the list.
        OccupiedTimerManager.getInstance().startTimer()
        wrapper.refresh()
    }

    fun setDismissListener(dismissListener: ExpeditionListListener) {
        this.dismissListener = dismissListener
    }

    override fun onClick(v: View?) {
        // Only item rows get a bean tag in bind. Title rows, empty rows and an item bound with a
        // null bean (whose tag then becomes null) all fail the check and do nothing.
        if (v == null || v.getTag() !is OccupiedUserBean) {
            return
        }
        val bean = v.getTag() as OccupiedUserBean
        // Only the listed user may jump into the live room
        if (TextUtils.equals(uid, UserUtilsLite.getUid()) || TextUtils.equals(uid, UserUtilsLite.getFakeUid())) {
            ActivityJumpCenter.launchByUser(getContext(), bean.uid, bean.liveId, "")
            // Copied into a local so Kotlin can smart-cast the mutable property to non-null, and
            // onClose runs only after the launch call returns.
            val dismissListener = dismissListener
            if (dismissListener != null) {
                dismissListener.onClose()
            }
        }
    }

    /**
     * One holder type serves all four row kinds. bind and onTick branch on the concrete view
     * class, and onTick acts only for OccupiedItemView.
     */
    inner class OccupiedHolder(private val contentView: View) : FeedViewHolder(contentView), OccupiedTimerManager.OnTickListener {
        private var bean: OccupiedUserBean? = null

        fun bind(bean: OccupiedUserBean?) {
            this.bean = bean
            if (contentView is OccupiedItemView) {
                val itemView = contentView as OccupiedItemView
                itemView.setData(bean)
                itemView.setTag(bean)
                itemView.setOnClickListener(this@OccupiedView)
            } else if (contentView is OccupiedTitleView) {
                val titleView = contentView as OccupiedTitleView
                titleView.setData(bean)
            } else if (contentView is OccupiedEmptyView) {
                val emptyView = contentView as OccupiedEmptyView
                emptyView.setData(bean)
            }
        }

        /**
         * localExpireTime must be on the SystemClock.elapsedRealtime base. With expiry 65400 ms
         * ahead, the row shows 65. With 999 ms ahead, integer division gives 0, so the row shows 0
         * and unregisters. A null bean also yields 0 and unregisters.
         */
        override fun onTick() {
            if (contentView is OccupiedItemView) {
                val currentBean = bean
                // Seconds left until expiry; ticking stops once it runs out
                val time = if (currentBean != null) (currentBean.localExpireTime - SystemClock.elapsedRealtime()) / 1000 else 0L
                var leftSeconds = time
                if (time <= 0L) {
                    leftSeconds = 0L
                    // Removed under adapterPosition, the same key that onViewAttachedToWindow used
                    // to register it.
                    OccupiedTimerManager.getInstance().removeTickListener(adapterPosition)
                }
                (contentView as OccupiedItemView).updateCountdown(leftSeconds)
            }
        }
    }

    private inner class ExpeditionAdapter(loadingListener: AdapterLoadingView.Listener, context: Context) : RecyclerListViewWrapper.RefreshAdapter<List<OccupiedUserBean>, List<OccupiedUserBean>>(loadingListener, context) {
        private val items = ArrayList<OccupiedUserBean>()

        /**
         * viewType comes from items[position].type through getDataViewType and must be one of
         * these four values. Because view is lateinit, any other value throws when view is read at
         * the return.
         */
        override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
            val context = this@OccupiedView.getContext()
            lateinit var view: View
            when (viewType) {
                OccupiedUseCase.getTypeHeader() -> view = OccupiedTitleView(context)
                OccupiedUseCase.getTypeItem() -> view = OccupiedItemView(context)
                OccupiedUseCase.getTypeEmptyCurrent() -> view = OccupiedEmptyView(context, true)
                OccupiedUseCase.getTypeEmptyOther() -> view = OccupiedEmptyView(context, false)
            }
            return OccupiedHolder(view)
        }

        override fun onViewAttachedToWindow(holder: FeedViewHolder) {
            super.onViewAttachedToWindow(holder)
            if (holder is OccupiedHolder) {
                val occupiedHolder = holder

                OccupiedTimerManager.getInstance().addTickListener(occupiedHolder.getAdapterPosition(), occupiedHolder)
                // Ticked once right away so the countdown appears before the timer's next tick.
                occupiedHolder.onTick()
            }
        }

        override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
            super.onViewDetachedFromWindow(holder)
            if (holder is OccupiedHolder) {
                OccupiedTimerManager.getInstance().removeTickListener(holder.getAdapterPosition())
            }
        }

        /**
         * Replaces the whole list, and a null list leaves the current rows untouched.
         */
        override fun bindHeader(data: List<OccupiedUserBean>?) {
            if (data == null) {
                return
            }
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun addData(data: List<OccupiedUserBean>?) {
            if (data == null) {
                return
            }
            // With items holding uids a and b and incoming holding b, c, c, c is kept twice,
            // because seenIds is filled from existing rows only. That gives insertIndex 2 and
            // notifyItemRangeInserted(2, 2). If nothing survives, no notify is sent.
            val exclusive = excludeExisting(items, data)
            val insertIndex = items.size
            items.addAll(exclusive)
            val inserted = items.size - insertIndex
            if (inserted > 0) {
                notifyItemRangeInserted(insertIndex, inserted)
            }
        }

        override fun getDataCount(): Int {
            return items.size
        }

        override fun getDataViewType(position: Int): Int {
            return items[position].type
        }

        override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
            if (holder is OccupiedHolder) {
                holder.bind(items[position])
            }
        }

        /**
         * Hides the loading footer whatever showMoreView and showTips say.
         */
        protected override fun onBindLoadingView(loadingView: AdapterLoadingView?, showMoreView: Boolean, showTips: Boolean) {
            loadingView?.visibility = View.GONE
        }

        // Drops incoming entries whose uid is already in the list
        private fun excludeExisting(existing: ArrayList<OccupiedUserBean>, incoming: List<OccupiedUserBean>): List<OccupiedUserBean> {
            // Used as a set of uids. A null uid is a valid key, so one existing row with a null
            // uid filters out every incoming row with a null uid.
            val seenIds = LinkedHashMap<String?, Boolean>()
            for (value in existing) {
                seenIds[value.uid] = true
            }
            val filtered = ArrayList<OccupiedUserBean>()
            for (candidate in incoming) {
                if (!seenIds.containsKey(candidate.uid)) {
                    filtered.add(candidate)
                }
            }
            return filtered
        }
    }

    /**
     * The getter builds a new listener object on every read, and init reads it once.
     */
    private val refreshListener: RecyclerListViewWrapper.RefreshListener<List<OccupiedUserBean>, List<OccupiedUserBean>>
        get() = object : RecyclerListViewWrapper.RefreshListener<List<OccupiedUserBean>, List<OccupiedUserBean>> {
            override fun loadPage(callback: RecyclerListViewWrapper.RefreshCallback<List<OccupiedUserBean>, List<OccupiedUserBean>>?, forceRefresh: Boolean) {
                // No argument is passed, so loadPage and loadMore send identical requests. Each
                // fold branch posts through JobWorker.submitOnUiThread, so the wrapper callback is
                // invoked from onComplete. The left branch reports null with false, and the right
                // branch reports userList.list with true. Each lambda returns Unit so both
                // branches share one type.
                useCase.execute(null) { either ->
                    either.fold(
                            {
                                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                                    override fun onComplete(result: Any?) {
                                        callback?.onRefreshed(null, false, false)
                                    }
                                })
                                Unit
                            },
                            { userList: OccupiedUserList ->
                                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                                    override fun onComplete(result: Any?) {
                                        callback?.onRefreshed(userList.list, true, false)
                                    }
                                })
                                Unit
                            })
                }
            }

            // Mirrors loadPage but answers through onMoreLoaded.
            override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<OccupiedUserBean>, List<OccupiedUserBean>>?) {
                useCase.execute(null) { either ->
                    either.fold(
                            {
                                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                                    override fun onComplete(result: Any?) {
                                        callback?.onMoreLoaded(null, false, false)
                                    }
                                })
                                Unit
                            },
                            { userList: OccupiedUserList ->
                                JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                                    override fun onComplete(result: Any?) {
                                        callback?.onMoreLoaded(userList.list, true, false)
                                    }
                                })
                                Unit
                            })
                }
            }
        }
}
