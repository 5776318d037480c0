/*
 * Shows a paged list of boss members, keeping its rows in one list that bindHeader replaces and
 * addData extends. bindHeader loads a page as it comes, while addData first drops incoming rows
 * whose uid is already listed or appears earlier in the same page. The wrapper gets counts, view
 * types and holders through the overrides below. Each ViewHolder fills the avatar, nickname, level
 * label, score and unsent-gift hint from one bean. When the user's noble mystery_online flag is
 * set, numbers are masked and the message button is hidden, which also moves the gift hint.
 */
package com.bralefen.bossclub.myboss.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.myboss.bean.BossClubMyBossBean
import com.bralefen.bossclub.myboss.bean.BossClubMyBossResultBean
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite
import com.qihoo.qchat.utils.AppEnv

class BossClubMyBossAdapter(context: Context, listener: AdapterLoadingView.Listener?) :
    RecyclerListViewWrapper.RefreshAdapter<BossClubMyBossResultBean, BossClubMyBossResultBean>(listener, context) {

    /**
     * Rows in display order; a null entry is allowed and binds to nothing.
     */
    private val items = ArrayList<BossClubMyBossBean?>()

    /**
     * Removes rows from list in place when their non-empty uid matches a held row or an earlier
     * row of the same list; rows with a null or empty uid are always kept. Example: items hold uid
     * a and list holds a, b, b, null, so list becomes b, null.
     */
    private fun filterDuplicates(list: ArrayList<BossClubMyBossBean?>) {
        val set = HashSet<String?>()
        items.forEach {
            it?.let {
                if (TextUtils.isEmpty(it.uid).not()) {
                    it.uid?.let {
                        set.add(it)
                    }
                }
            }
        }
        // An explicit iterator lets rows be removed while the list is being walked.
        val it = list.iterator()
        while (it.hasNext()) {
            val item = it.next()
            if (TextUtils.isEmpty(item?.uid).not()) {
                if (set.contains(item?.uid)) {
                    it.remove()
                } else {
                    item?.uid?.let {
                        set.add(it)
                    }
                }
            }
        }
    }

    fun getItem(position: Int): BossClubMyBossBean? {
        // Out-of-range positions such as -1 or size give null instead of throwing.
        if (position in 0..items.lastIndex) {
            return items[position]
        }
        return null
    }

    /**
     * Appends a further page after deduplicating it in place, so the caller's bean also loses its
     * duplicate rows; a null result or list changes nothing and triggers no redraw.
     */
    override fun addData(t: BossClubMyBossResultBean?) {
        t?.list?.let {
            filterDuplicates(it)
            items.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun bindHeader(t: BossClubMyBossResultBean?) {
        // The list is cleared even when the result or its list is null, and is redrawn either way.
        items.clear()
        t?.list?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getDataCount(): Int {
        return items.size
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        // Null holders and holders of any other type are left unbound.
        when (holder) {
            null -> {
            }
            is ViewHolder -> {
                holder.bind(getItem(position), position)
            }
        }
    }

    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_boss_club_my_boss, parent, false))
    }

    /**
     * All rows share view type 1.
     */
    override fun getDataViewType(position: Int): Int = 1

    /**
     * Binds one row and keeps the bound bean so that a tap on the message button can reach it.
     */
    class ViewHolder(itemView: View?) : FeedViewHolder(itemView), View.OnClickListener {
        private var mBoss: BossClubMyBossBean? = null
        private val mAvatarView: SimpleDraweeView? = findViewById(R.id.iv_avatar)
        private val mNicknameView: TextView? = findViewById(R.id.tv_nickname)
        private val mLevelLabelView: BossClubLabelView? = findViewById(R.id.boss_club_label)
        private val mScoreView: TextView? = findViewById(R.id.tv_score)
        private val mMessageView: TextView? = findViewById(R.id.tv_message)
        private var mGiftView: TextView? = null

        init {
            mMessageView?.setOnClickListener(this)
            mGiftView = findViewById(R.id.tv_unsend_gift_day)
        }

        private fun <V : View> findViewById(id: Int): V? = itemView.findViewById(id)

        /**
         * Fills every view from boss; when boss or its userInfo is null no view is touched, and
         * pos is never read.
         */
        fun bind(boss: BossClubMyBossBean?, pos: Int) {
            mBoss = boss
            mBoss?.let { it ->
                it.userInfo?.let { userInfo ->
                    FrescoImageLoader.getInstance().loadImage(mAvatarView, userInfo.avatar, "user_avatar")
                    mNicknameView?.text = BossClubManager.abbreviate(userInfo.nickname)
                    val levelData = it.memberLevelData
                    if (levelData != null) {
                        mLevelLabelView?.visibility = View.VISIBLE
                        mLevelLabelView?.bindLabel(BossClubLabelView.BossClubLabel(it.isLightOn(), levelData.level, levelData.name))
                    } else {
                        // INVISIBLE rather than GONE keeps the label's space in the layout.
                        mLevelLabelView?.visibility = View.INVISIBLE
                    }
                    val mysteryOnline = userInfo.noble?.mystery_online == true
                    // A null score is shown as 0 unless masked.
                    val score = if (mysteryOnline) "****" else (it.score ?: 0).toString()
                    mScoreView?.text = StringUtilsLite.getString(R.string.boss_club_my_boss_score, score)
                    // Visibility follows the real day count even when masked: null or 0 hides the
                    // hint, while 3 shows it with text built from 3, or from * when masked.
                    mGiftView?.visibility = if ((it.unSendGiftDay ?: 0) <= 0) View.INVISIBLE else View.VISIBLE
                    val gift = if (mysteryOnline) "*" else (it.unSendGiftDay ?: 0).toString()
                    mGiftView?.text = StringUtilsLite.getString(R.string.boss_club_my_boss_unsend_gift_day, gift)
                    val params = mGiftView?.layoutParams as? ConstraintLayout.LayoutParams
                    // Without the message button the gift hint is centered vertically; otherwise it sits below the button
                    if (mysteryOnline) {
                        mMessageView?.visibility = View.INVISIBLE
                        params?.topToBottom = ConstraintLayout.LayoutParams.UNSET
                        params?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        params?.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    } else {
                        mMessageView?.visibility = View.VISIBLE
                        params?.topToBottom = R.id.tv_message
                        params?.topToTop = ConstraintLayout.LayoutParams.UNSET
                        params?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    }
                    // Assigning the params back makes the changed constraints take effect.
                    mGiftView?.layoutParams = params
                }
            }
        }

        override fun onClick(v: View?) {
            // Taps that come before any bean is bound are ignored.
            if (mBoss == null) {
                return
            }

            when (v?.id) {
                R.id.tv_message -> {
                    // Acts only while the button is shown, so masked rows never open a chat.
                    if (mMessageView?.visibility == View.VISIBLE) {
                        EventAgentWrapper.onEvent(AppEnv.getContext(), "MyBossPage_Message")
                        BossClubManager.openChatActivity(BossClubManager.convertToAnchor(mBoss?.userInfo))
                    }
                }
            }
        }
    }
}
