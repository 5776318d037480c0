package com.bralefen.bossclub.bottom

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.trackMyPrivilegeEntrance
import com.bralefen.utils.StringUtilsLite
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.android.parcel.Parcelize

/**
 * Bottom bar of the boss club page for a member whose membership is not active: avatar, name and
 * label as for an active member, and how many days he has sent no gift instead of the score to
 * the next level; its entrance opens the member's own privileges.
 */
class InActiveFragment : BaseFragment() {

    companion object {

        fun newInstance(args: BottomInActiveArgs): InActiveFragment {
            return InActiveFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_BOSS_CLUB_BOTTOM_INACTIVE, args)
                }
            }
        }

        private const val KEY_BOSS_CLUB_BOTTOM_INACTIVE = "KEY_BOSS_CLUB_BOTTOM_INACTIVE"

        @Parcelize
        data class BottomInActiveArgs(val inActiveBottom: InActiveBottom) : Parcelable
    }

    lateinit var args: Companion.BottomInActiveArgs

    private var labelView: BossClubLabelView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        args = requireArguments().getParcelable(KEY_BOSS_CLUB_BOTTOM_INACTIVE)!!
        // A renamed club renames the member's label here and on his privilege page
        sharedBossClubViewModel()?.message?.observe(this, Observer { newName ->
            val newLabel = args.inActiveBottom.label.copy(name = newName)
            args = args.copy(
                inActiveBottom = args.inActiveBottom.copy(
                    label = newLabel,
                    privilegeArgs = args.inActiveBottom.privilegeArgs.copy(label = newLabel)
                )
            )
            arguments?.putParcelable(KEY_BOSS_CLUB_BOTTOM_INACTIVE, args)
            labelView?.bindLabel(newLabel)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inactive_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottom = args.inActiveBottom
        FrescoImageLoader.getInstance().loadImage(view.findViewById<SimpleDraweeView>(R.id.avatar), bottom.avatar, "boss_club")
        view.findViewById<TextView>(R.id.name).text = bottom.nickName
        view.findViewById<TextView>(R.id.inactive_days).text =
            StringUtilsLite.getString(R.string.boss_club_inactive_days, bottom.inActiveDays.toString())
        labelView = view.findViewById<BossClubLabelView>(R.id.label).apply { bindLabel(bottom.label) }
        view.findViewById<View>(R.id.privilege_entrance).setOnClickListener {
            trackMyPrivilegeEntrance(it.context.applicationContext, "NotActivation")
            router?.openMinePrivilege(args.inActiveBottom.privilegeArgs)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        labelView = null
    }

    // Nearest ancestor fragment acting as router, else the hosting activity
    private val router: BossClubRouter? by lazy {
        val parent = generateSequence(parentFragment) { it.parentFragment }.find { it is BossClubRouter }
        (parent ?: activity) as? BossClubRouter
    }
}
