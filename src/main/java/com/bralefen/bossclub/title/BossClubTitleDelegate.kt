/*
 * Binds and fills the club title header views and routes their clicks. bindViews must run first:
 * it looks up the views, sets fonts and installs click handlers. showTitle then stores the
 * BossClubTitle and renders counts, avatar, level and score. It also sizes the name and hides the
 * edit and rank-entry views for non-managers. The click handlers read the stored title, so before
 * showTitle only the H5 link and the wish-list route act. Edits launch ModifyClubActivity through
 * the startModify callback, and handleModifiedName applies the name that comes back.
 */
package com.bralefen.bossclub.title

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.BossClubConstant
import com.bralefen.bossclub.R
import com.bralefen.bossclub.SharedBossClubViewModel
import com.bralefen.bossclub.main.BossClubScoreInfo
import com.bralefen.bossclub.main.BossClubTitle
import com.bralefen.bossclub.main.TitleJoined
import com.bralefen.bossclub.modifybossclub.ModifyClubActivity
import com.bralefen.bossclub.rank.bossrank.BossRankFragment
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils
import com.bralefen.widget.RoundCornerBitmapProgressBar

class BossClubTitleDelegate(
    val router: BossClubRouter?,
    val startModify: (Intent) -> Unit,
    val newShareViewModel: () -> SharedBossClubViewModel?
) {
    /**
     * Set only by showTitle; the click handlers, handleModifiedName and isJoined read it, so they
     * see null until a title has been shown.
     */
    var clubTitle: BossClubTitle? = null
        private set

    private var editButton: View? = null
    private var rankEntryView: View? = null
    private var clickTargets: List<View?> = emptyList()

    private var bossCountText: TextView? = null
    private var monthRankText: TextView? = null
    private var avatarView: SimpleDraweeView? = null
    private var nameText: TextView? = null

    private var levelText: TextView? = null
    private var scoreProgressBar: RoundCornerBitmapProgressBar? = null
    private var scoreText: TextView? = null

    /**
     * The factory runs once, on first access, so a null result stays null for the delegate's
     * lifetime.
     */
    val shareViewModel: SharedBossClubViewModel? by lazy {
        newShareViewModel()
    }

    private val imageLoader = FrescoImageLoader.getInstance()

    private fun reportBossListEntrance(context: Context, title: BossClubTitle) {
        EventAgentWrapper.onEvent(context, "BossGroupPage_BossListEntrance", "source", title.source)
    }

    private fun reportRoomListEntrance(context: Context, title: BossClubTitle) {
        EventAgentWrapper.onEvent(context, "BossGroupPage_RoomListEntrance", "source", title.source)
    }


    private fun applyTypeface(vararg views: TextView?) {
        val typeface = GlobalFunctionsLite.getTypeface()
        views.forEach { it?.typeface = typeface }
    }

    val isJoined: Boolean
        get() = clubTitle is TitleJoined

    /**
     * A missing club_name extra changes nothing; otherwise the stored title's name is updated in
     * place and the new name is posted to the shared view model's message for other observers.
     */
    fun handleModifiedName(intent: Intent) {
        val newName = intent.getStringExtra("club_name")
        if (newName != null) {
            clubTitle?.clubName = newName
            shareViewModel?.message?.postValue(newName)
        }
    }

    fun bindViews(view: View) {
        bossCountText = view.findViewById(R.id.u)
        monthRankText = view.findViewById(R.id.C0)
        view.findViewById<View>(R.id.n).setOnClickListener {
            JumpUtils.H5Inner.create(BossClubConstant.h5Url).start()
        }
        avatarView = view.findViewById(R.id.m)
        nameText = view.findViewById(R.id.s)
        levelText = view.findViewById(R.id.p)
        scoreProgressBar = view.findViewById(R.id.P0)
        scoreText = view.findViewById(R.id.R0)

        applyTypeface(bossCountText, monthRankText, levelText)

        // Logs the entrance and opens the boss rank for the shown title's room; both steps are
        // skipped while no title is shown.
        view.findViewById<View>(R.id.t).setOnClickListener {
            clubTitle?.let { title ->
                reportBossListEntrance(it.context.applicationContext, title)
                router?.openBossRank(title.rankArgs())
            }
        }
        view.findViewById<View>(R.id.B0).setOnClickListener {
            router?.openWishList()
            clubTitle?.let { title -> reportRoomListEntrance(it.context.applicationContext, title) }
        }

        editButton = view.findViewById<View>(R.id.Q).apply {
            setOnClickListener {
                EventAgentWrapper.onEvent(
                    it.context.applicationContext,
                    "BossGroupPage_EditInformation",
                    "source",
                    clubTitle?.source ?: ""
                )
                // ModifyClubActivity receives the room id and the current name; in the fragment,
                // startModify launches it with request code 1001, and the result comes back
                // through handleModifiedName.
                clubTitle?.let { title ->
                    Intent(context, ModifyClubActivity::class.java).apply {
                        putExtra("roomId", title.roomInfo.roomId)
                        putExtra("name", title.clubName)
                    }.also { modifyIntent ->
                        startModify(modifyIntent)
                    }

                }
            }
        }
        rankEntryView = view.findViewById(R.id.N)
        // showTitle shows or hides these two views together, according to isManager.
        this.clickTargets = listOf(editButton, rankEntryView)
    }

    @SuppressLint("SetTextI18n")
    fun showTitle(clubTitle: BossClubTitle) {
        this.clubTitle = clubTitle
        bossCountText?.text = clubTitle.bossCount.toString()
        monthRankText?.text = clubTitle.monthRank
        imageLoader.loadImage(avatarView, clubTitle.avatar, "boss_club")
        nameText?.text = clubTitle.name
        val scoreInfo: BossClubScoreInfo = clubTitle.scoreInfo
        levelText?.text = "Lv.${scoreInfo.level}"

        val targetScore = scoreInfo.targetScore
        scoreProgressBar?.apply {
            setMaxValue(targetScore.toInt())
        }
        val score = scoreInfo.score
        scoreProgressBar?.apply {
            setProgressValue(score.toInt())
        }
        // Both progress bar calls truncate the values with toInt, while this text shows the raw
        // values as score/target.
        scoreText?.text = "$score/$targetScore"
        // Requires bindViews to have run; without the name view this !! throws.
        val context = nameText?.context!!
        // Joined and not-joined titles use different name width limits, chosen by the stored
        // title's type.
        val maxWidth: Int = context.resources.getDimensionPixelOffset(if (isJoined) R.dimen.b else R.dimen.c)
        var visibility = View.VISIBLE
        if (clubTitle.isManager) {
            nameText?.setMaxWidth(maxWidth)
        } else {
            nameText?.apply {
                setMaxWidth(maxWidth + (rankEntryView?.layoutParams?.width ?: 0))
            }
            visibility = View.GONE
        }

        clickTargets.forEach {
            it?.setVisibility(visibility)
        }
    }

    /**
     * Builds the rank screen's arguments from the title's room id alone.
     */
    fun BossClubTitle.rankArgs(): BossRankFragment.Companion.BossRankArgs =
        BossRankFragment.Companion.BossRankArgs(roomInfo.roomId)

}
