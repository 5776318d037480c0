package com.bralefen.bossclub.wish.anchor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.R
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishResultBean
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.TimeUtils
import com.bralefen.widget.SimpleProgressBar
import com.qihoo.qchatkit.utils.LongCountDownWorker

/**
 * 心愿项的适配器
 *
 * @param context Context 上下文
 * @param listener Listener 加载更多回调
 */
class BossClubAnchorWishesAdapter(
    context: Context,
    listener: AdapterLoadingView.Listener?
) : RecyclerListViewWrapper.RefreshAdapter<BossClubAnchorWishResultBean, BossClubAnchorWishResultBean>(listener, context),
    LongCountDownWorker.CountDownListener {

    private var callback: AnchorWishAdapterCallback? = null

    private val countDownWorker = LongCountDownWorker(this)

    private val wishes = ArrayList<BossClubAnchorWishBean>()

    /**
     * 获取指定位置的心愿项
     *
     * @param position Int
     * @return BossClubAnchorWishBean?
     */
    fun getWish(position: Int): BossClubAnchorWishBean? {
        // Returns null for any position outside the current list instead of throwing, so callers
        // can pass a stale or header-shifted index.
        return if (position in 0 until wishes.size) wishes[position] else null
    }

    /**
     * Holds only the holders that are currently attached to the window, so each tick updates just
     * the visible rows.
     */
    private val refreshListeners = mutableListOf<LeftTimeRefreshListener>()

    private fun addRefreshListener(listener: LeftTimeRefreshListener) {
        if (listener !in refreshListeners) {
            refreshListeners.add(listener)
        }
    }

    private fun removeRefreshListener(listener: LeftTimeRefreshListener) {
        refreshListeners.remove(listener)
    }


    /**
     * Drops every holder and stops the ticker. After this, no wish counts down until bindHeader
     * runs again.
     */
    fun releaseCountDown() {
        refreshListeners.clear()
        countDownWorker.stop()
    }

    /**
     * 绑定头部（完全替换当前数据）
     *
     * @param result BossClubAnchorWishResultBean?
     */
    override fun bindHeader(result: BossClubAnchorWishResultBean?) {
        // The old list is cleared first, so a result with a null list leaves the adapter empty.
        this.wishes.clear()
        val list = result?.list ?: run {
            notifyDataSetChanged()
            return
        }
        this.wishes.addAll(list)
        notifyDataSetChanged()

        // 每秒触发一次，无限期运行
        countDownWorker.stop()
        // Restarts the one-second ticker from scratch, so rebinding never leaves two tickers
        // running against the same listeners.
        countDownWorker.start(Long.MAX_VALUE, 1000L)
    }

    /**
     * Intentionally empty: the whole list comes from bindHeader, so paging adds nothing.
     */
    override fun addData(result: BossClubAnchorWishResultBean?) {

    }

    fun clear() {
        wishes.clear()
        notifyDataSetChanged()
    }


    /**
     * 获取数据Item的数量
     *
     * @return Int
     */
    override fun getDataCount(): Int {
        return wishes.size
    }

    /**
     * 创建Item的ViewHolder
     *
     * @param parent ViewGroup?
     * @param viewType Int
     * @return FeedViewHolder
     */
    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.b, parent, false)
        )
    }

    /**
     * 绑定Item的ViewHolder
     *
     * @param holder FeedViewHolder
     * @param position Int
     */
    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        if (holder == null) {
            return
        }

        if (holder is ViewHolder) {
            holder.bind(getWish(position), position)
        }
    }

    override fun getDataViewType(position: Int): Int {
        // Every data row uses the same single layout.
        return 1
    }

    inner class ViewHolder(view: View?) : FeedViewHolder(view), View.OnClickListener, LeftTimeRefreshListener {
        private var wish: BossClubAnchorWishBean? = null

        private var avatarView: SimpleDraweeView? = null

        private var taskContentView: TextView? = null

        private var tagView: TextView? = null

        private var progressBar: SimpleProgressBar? = null

        private var progressTextView: TextView? = null

        private var countView: TextView? = null

        private var actionButton: TextView? = null

        private var leftTimeView: TextView? = null

        init {
            // Registering on attach and removing on detach keeps recycled or off-screen holders
            // out of the tick loop.
            view?.addOnAttachStateChangeListener(object :
                View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View?) {
                    addRefreshListener(this@ViewHolder)
                }

                override fun onViewDetachedFromWindow(v: View?) {
                    removeRefreshListener(this@ViewHolder)
                }
            })

            // Switches off the end hint on this holder's view.
            setShowEndHint(false)

            avatarView = itemView.findViewById(R.id.h0)
            taskContentView = itemView.findViewById(R.id.G1)
            tagView = itemView.findViewById(R.id.y1)
            progressBar = itemView.findViewById(R.id.O0)
            progressTextView = itemView.findViewById(R.id.H1)
            // Hidden by default. bind shows it only when the count passes the target.
            progressTextView?.visibility = View.GONE
            countView = itemView.findViewById(R.id.I1)
            actionButton = itemView.findViewById(R.id.A)
            actionButton?.setOnClickListener(this)
            leftTimeView = itemView.findViewById(R.id.F1)
        }

        private fun displayLeftTime(leftTime: Long) {
            val time = TimeUtils.o(leftTime, true)
            leftTimeView?.text = time
        }

        /**
         * Runs once per tick, after the adapter has decremented every wish's own leftTime, so the
         * remaining time lives in the data, not in the view.
         */
        override fun refreshLeftTime() {
            val wish = this.wish ?: return
            wish.leftTime ?: return

            displayLeftTime((wish.leftTime ?: 0L))
        }

        /**
         * 绑定数据
         *
         * @param item BossClubAnchorWishBean?
         * @param index Int
         */
        fun bind(item: BossClubAnchorWishBean?, index: Int) {
            // Stored before the null check, so a null item also stops this holder's countdown and
            // clicks.
            this.wish = item
            if (itemView.isAttachedToWindow) {
                addRefreshListener(this)
            }

            val wish = item ?: return

            val user = wish.userInfo

            FrescoImageLoader.R().r(
                avatarView,
                user?.avatar,
                "user_avatar"
            )

            taskContentView?.text = wish.taskContent

            val seat = wish.seatInfo
            // The host seat gets its own tag. Every other seat, including a null seat, shows the
            // seat value.
            if (seat?.isHost() == true) {
                tagView?.setBackgroundResource(R.drawable.C)
                tagView?.text = StringUtilsLite.j(R.string.o)
            } else {
                tagView?.setBackgroundResource(R.drawable.B)
                tagView?.text = StringUtilsLite.j(R.string.v, seat?.seat)
            }

            val targetNum = wish.targetNum ?: 0L
            val num = wish.num ?: 0L

            // A zero target would give the bar no maximum, so 100 is used instead.
            progressBar?.setMax(if (targetNum == 0L) 100L else targetNum)
            progressBar?.setProgress(num)

            // The percentage text is shown only when the count is over the target, such as 120 of
            // 100.
            progressTextView?.visibility = if (num > targetNum) View.VISIBLE else View.GONE
            progressTextView?.text = StringUtilsLite.j(R.string.b, computePercent(num, targetNum))

            countView?.text = StringUtilsLite.j(R.string.c, num, targetNum)

            displayLeftTime(wish.leftTime ?: 0L)
        }

        /**
         * Rounds up to a whole percent. For example, 1 of 3 gives 33.33 and shows 34, and 0 is
         * returned when the target is 0.
         */
        private fun computePercent(num: Long, targetNum: Long): Int {
            return if (targetNum == 0L) {
                0
            } else {
                val percent = (num * 100).toFloat() / targetNum
                val i = 1
                (if (percent % i > 0) 1 + percent / i else percent / i).toInt()
            }
        }

        override fun onClick(v: View?) {
            if (v?.id == R.id.A) {
                val wish = this.wish ?: return
                this@BossClubAnchorWishesAdapter.callback?.onWishClicked(wish)
            }
        }
    }

    fun getCallback(): AnchorWishAdapterCallback? {
        return callback
    }

    /**
     * 设置回调
     *
     * @param callback AnchorWishAdapterCallback?
     */
    fun setCallback(callback: AnchorWishAdapterCallback?) {
        this.callback = callback
    }

    /**
     * The tick value is ignored, because each wish counts down its own leftTime.
     */
    override fun onCountDown(countDown: Long) {
        for (wish in wishes.toList()) {
            tickWish(wish)
        }
        for (listener in refreshListeners) {
            listener.refreshLeftTime()
        }
    }

    private fun tickWish(wish: BossClubAnchorWishBean) {
        val leftTime = wish.leftTime ?: return

        // Once expired, a wish stops changing and never fires onWishExpired again.
        if (wish.countDownOver) {
            return
        }

        // At 1 or less the wish expires on this tick. For example, leftTime 1 fires
        // onWishExpired once, then stores and shows 0.
        if (leftTime <= 1) {
            wish.countDownOver = true
            callback?.onWishExpired()
        }

        wish.leftTime = leftTime - 1
    }

    /**
     * Never reached in practice, because the ticker is started with Long.MAX_VALUE.
     */
    override fun onCountDownOver() {

    }


    /**
     * 列表项目的回调
     */
    interface AnchorWishAdapterCallback {
        /**
         * 当心愿项被点击的回调
         *
         * @param wish BossClubAnchorWishBean?
         */
        fun onWishClicked(wish: BossClubAnchorWishBean?)

        /**
         * 当心愿到期的时候回调
         */
        fun onWishExpired()
    }

    /**
     * Implemented by attached holders so they can be called on each one-second tick.
     */
    interface LeftTimeRefreshListener {
        fun refreshLeftTime()
    }
}
