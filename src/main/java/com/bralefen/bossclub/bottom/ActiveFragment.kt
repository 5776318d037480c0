/*
 * Shows the bottom panel for an active club member: avatar, nickname, label, points still needed
 * for the next level, and an entrance to the member's privilege page. newInstance puts the panel
 * data into the Bundle, onCreate reads it back, and onViewCreated finds the views and fills them.
 * A shared view model supplies new label names, which are written into both the label and the
 * privilege page arguments. The router is looked up once, on first use, by walking up the parent
 * fragments.
 */
package com.bralefen.bossclub.bottom

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.SharedBossClubViewModel
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.bossclub.trackMyPrivilegeEntrance
import com.bralefen.utils.StringUtilsLite
import kotlinx.android.parcel.Parcelize

class ActiveFragment : BaseFragment() {

    companion object {

        /**
         * Always create the fragment through this method, because onCreate needs the Bundle entry
         * it writes.
         */
        fun newInstance(args: BottomActiveArgs): ActiveFragment {
            return ActiveFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_BOSS_CLUB_BOTTOM_ACTIVE, args)
                }
            }
        }

        private const val KEY_BOSS_CLUB_BOTTOM_ACTIVE = "KEY_BOSS_CLUB_BOTTOM_ACTIVE"

        /**
         * Wraps the panel data so it can travel in the Bundle under one key.
         */
        @Parcelize
        data class BottomActiveArgs(val activeBottom: ActiveBottom) : Parcelable
    }

    lateinit var args: Companion.BottomActiveArgs

    lateinit var nameView: TextView
    lateinit var nextLevelScoreView: TextView
    lateinit var avatarView: SimpleDraweeView
    lateinit var labelView: BossClubLabelView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the Bundle and the entry must be present, or the `!!` throws.
        args = arguments!!.getParcelable(KEY_BOSS_CLUB_BOTTOM_ACTIVE)!!
        // A renamed label updates the stored args and the shown label
        sharedBossClubViewModel?.message?.observe(this, Observer { newName ->
            val newLabel = args.activeBottom.label.copy(name = newName)
            // The privilege arguments get the new label too, so the page opened on click shows the
            // renamed label.
            val newBottomActive = args.activeBottom.copy(
                    label = newLabel,
                    privilegeArgs = args.activeBottom.privilegeArgs.copy(label = newLabel)
            )
            args = args.copy(activeBottom = newBottomActive)
            // Writing back into the Bundle lets a recreated fragment read the renamed label in
            // onCreate.
            arguments?.putParcelable(KEY_BOSS_CLUB_BOTTOM_ACTIVE, args)
            labelView.bindLabel(newLabel)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_active_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarView = view.findViewById(R.id.avatar)
        nameView = view.findViewById(R.id.name)
        nextLevelScoreView = view.findViewById(R.id.next_score)
        view.findViewById<View>(R.id.privilege_entrance).setOnClickListener {
            // The click is tracked first; navigation follows only when a router was found.
            trackMyPrivilegeEntrance(it.context.applicationContext, "Activation")
            router?.openMinePrivilege(args.activeBottom.privilegeArgs)
        }
        labelView = view.findViewById(R.id.label)

        bindActiveBottom()
    }

    private fun bindActiveBottom() {
        val activeBottom = this.args.activeBottom
        // Destructuring is by position (component1 to component4), so it depends on ActiveBottom's
        // property order.
        val (avatar, nickName, label, nextLevelScore) = activeBottom
        FrescoImageLoader.getInstance().loadImage(avatarView, avatar, "boss_club")
        nameView.text = nickName
        // For example, nextLevelScore 0 hides the hint, while 1200 is formatted into
        // next_level_score. INVISIBLE keeps the view's space in the layout.
        if (activeBottom.reachMax) {
            nextLevelScoreView.visibility = View.INVISIBLE
        } else {
            nextLevelScoreView.visibility = View.VISIBLE
            nextLevelScoreView.text = StringUtilsLite.getString(R.string.next_level_score, nextLevelScore)
        }
        labelView.bindLabel(label)
    }

    // Nearest ancestor fragment acting as router, else the hosting activity
    val router: BossClubRouter? by lazy {
        // The walk stops when parentFragment returns null. The nearest router wins, even if the
        // activity is also one.
        val parent = generateSequence(parentFragment) { it.parentFragment }
                .find { it is BossClubRouter }
        (parent ?: activity) as? BossClubRouter
    }

    /**
     * Evaluated once, on first access in onCreate.
     */
    val sharedBossClubViewModel: SharedBossClubViewModel? by lazy { sharedBossClubViewModel() }
}
