/*
 * Hosts the personal privilege screen: arguments come from a Bundle, and a view manager and
 * presenter are injected on attach. The layout that is inflated is the one the view manager names.
 * Back clicks, group chat changes and retries are forwarded to the router, the shared view model
 * or the presenter. The presenter refreshes on every resume and is torn down in onDestroy.
 */
package com.bralefen.bossclub.privilege.mine

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.SharedBossClubViewModel
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.router.BossClubController
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.views.common.ViewError
import kotlinx.android.parcel.Parcelize

class MinePrivilegeFragment : BaseFragment() {

    /**
     * Everything the screen needs to load, passed through the fragment Bundle as a Parcelable.
     */
    @Parcelize
    data class MinePrivilegeArgs(
        val roomInfo: RoomInfo,
        val avatar: String,
        val label: BossClubLabelView.BossClubLabel,
        val inActiveDays: Int
    ) : Parcelable

    companion object {
        @JvmStatic
        fun newInstance(args: MinePrivilegeArgs): MinePrivilegeFragment {
            val frg = MinePrivilegeFragment()
            val bundle = Bundle()
            // onCreateView reads back this same key, so changing one without the other leaves args
            // unset.
            bundle.putParcelable("key_boss_club_mine_privilege", args)
            frg.arguments = bundle
            return frg
        }
    }

    /**
     * Set in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var args: MinePrivilegeArgs
    lateinit var viewManager: MinePrivilegeContract.ViewManager
    lateinit var presenter: MinePrivilegeContract.Presenter

    // Nearest parent fragment acting as router, otherwise the hosting activity
    private val routerLazy = lazy {
        // Walks up the parent chain, so the nearest ancestor implementing BossClubRouter wins over
        // the activity. The lazy caches its first result, including null, so first access must
        // happen while attached.
        var parent = parentFragment
        while (parent != null && parent !is BossClubRouter) {
            parent = parent.parentFragment
        }
        (parent as? BossClubRouter) ?: (activity as? BossClubRouter)
    }
    val router: BossClubRouter?
        get() {
            return routerLazy.value
        }

    private val sharedViewModelLazy = lazy {
        sharedBossClubViewModel()
    }

    val sharedViewModel: SharedBossClubViewModel?
        get() {
            return sharedViewModelLazy.value
        }

    private val controllerLazy = lazy {
        // Same ancestor search as routerLazy, but for BossClubController.
        var parent = parentFragment
        while (parent != null && parent !is BossClubController) {
            parent = parent.parentFragment
        }
        (parent as? BossClubController) ?: (activity as? BossClubController)
    }
    val controller: BossClubController?
        get() {
            return controllerLazy.value
        }

    /**
     * Null when there is no shared view model or it holds no group chat yet.
     */
    val groupChat: GroupChat?
        get() {
            return sharedViewModel?.groupChat?.value
        }

    override fun onAttach(context: Context) {
        // Both lateinit fields are read on the next line, so injection must come first.
        MinePrivilegeInjectHelper.inject(this)
        presenter.attachView(viewManager)
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The !! throws if the fragment was built without newInstance or the Bundle lacks the key.
        args = arguments?.getParcelable("key_boss_club_mine_privilege")!!
        return inflater.inflate(viewManager.getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.bindViews(view)
        view.findViewById<View>(R.id.m1).setOnClickListener {
            router?.goBack()
        }
        view.findViewById<MinePrivilegeContainerView>(R.id.u0).apply {
            setOnGroupChatChanged(object : MinePrivilegeContainerView.OnGroupChatChanged {
                override fun onGroupChatChanged(groupChat: GroupChat) {
                    // Writes back into the shared view model, so the groupChat getter returns it
                    // on the next refresh.
                    sharedViewModel?.groupChat?.value = groupChat
                }
            })
        }
        presenter.showAvatarLabel(args.avatar, args.label)
        view.findViewById<ViewError>(R.id.T).retryButton.setOnClickListener {
            presenter.refresh(args.roomInfo, args.inActiveDays, groupChat, controller)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so returning to the screen reloads it with the current group chat.
        presenter.refresh(args.roomInfo, args.inActiveDays, groupChat, controller)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
