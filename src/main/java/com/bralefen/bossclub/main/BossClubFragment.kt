/*
 * Hosts a club screen by building a RoomInfo from the parcelled arguments plus an owner id taken
 * from the hosting activity, handing it to a fragment-scoped view model and starting the load in
 * onCreate. Observers then swap the title and bottom child fragments, rebuild one pager fragment
 * per tab, and copy group chat data into a shared view model. The page state drives a switcher
 * between loading, content and error views. Observers are registered before any view exists, so
 * onViewCreated reapplies the current state, and onDestroyView clears the view fields so later
 * updates pass through the null-safe calls.
 */
package com.bralefen.bossclub.main

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.BossClubViewModelFactory
import com.bralefen.bossclub.IBossClubHelper
import com.bralefen.bossclub.R
import com.bralefen.bossclub.SharedBossClubViewModel
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.bottom.ActiveBottom
import com.bralefen.bossclub.bottom.ActiveFragment
import com.bralefen.bossclub.bottom.BossClubBottom
import com.bralefen.bossclub.bottom.InActiveBottom
import com.bralefen.bossclub.bottom.InActiveFragment
import com.bralefen.bossclub.myboss.BossClubMyBossFragment
import com.bralefen.bossclub.privilege.join.BossClubPrivilegeFragment
import com.bralefen.bossclub.task.BossClubTaskFragment
import com.bralefen.bossclub.title.BossClubJoinedTitleFragment
import com.bralefen.bossclub.title.BossClubNotJoinedTitleFragment
import com.bralefen.bossclub.wish.anchor.BossClubAnchorWishFragment
import com.bralefen.bossclub.wish.my.BossClubMyWishFragment
import com.bralefen.views.common.ViewError
import kotlinx.android.parcel.Parcelize

class BossClubFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(args: BossClubArgs): BossClubFragment {
            val fragment = BossClubFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_boss_club", args)
            fragment.arguments = bundle
            return fragment
        }

        @Parcelize
        data class BossClubArgs(
            val uid: String,
            val roomId: String,
            val roomName: String,
            val roomIcon: String,
            val liveId: String,
            val isManager: Boolean
        ) : Parcelable
    }

    /**
     * View fields are assigned in onViewCreated and set back to null in onDestroyView, so every
     * use goes through a null-safe call.
     */
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var bottomContainer: FrameLayout? = null
    private var pageStateSwitcher: PageStateSwitcher? = null
    /**
     * Assigned in onCreate; reading it before then throws because it is lateinit.
     */
    lateinit var args: BossClubArgs

    private lateinit var viewModel: BossClubPageViewModel
    /**
     * Built on childFragmentManager so tab pages are children of this fragment; lazy creation lets
     * either the pagers observer or setUpViewPager touch it first.
     */
    val pagerAdapter: BossClubPagerAdapter by lazy { BossClubPagerAdapter(childFragmentManager) }
    /**
     * When this is null, group chat values are silently dropped.
     */
    private val sharedViewModel: SharedBossClubViewModel? by lazy { sharedBossClubViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was not created through newInstance.
        args = arguments?.getParcelable<BossClubArgs>("key_boss_club")!!
        // -1 means no owner id is known
        val ownerId = (activity as? IBossClubHelper)?.getBossClubManager()?.getOwnerId()?.takeUnless { it == -1L }
        val roomInfo = RoomInfo(
            args.uid,
            args.roomId,
            args.roomName,
            args.roomIcon,
            args.liveId,
            args.isManager,
            ownerId
        )
        // On recreation ViewModelProviders returns the existing view model, so the factory, and
        // the RoomInfo built above, are only used the first time.
        viewModel = ViewModelProviders.of(
            this,
            BossClubViewModelFactory(roomInfo, requireActivity().application)
        )[BossClubPageViewModel::class.java]
        // Loading starts in onCreate, before the view exists; onViewCreated applies the current
        // page state once the switcher is built.
        viewModel.load()

        // Observers use the fragment itself as lifecycle owner, not the view's, so they stay
        // registered while the view is destroyed and recreated.
        viewModel.pageState.observe(this, Observer {
            // A null state is ignored, leaving the switcher on its last state.
            if (it == null) {
                return@Observer
            }
            pageStateSwitcher?.setState(it)
        })
        viewModel.titleInfo.observe(this, Observer {
            if (it != null) {
                showTitle(it)
            }
        })
        viewModel.groupChat.observe(this, Observer {
            // The value is copied as is, including null.
            sharedViewModel?.groupChat?.value = it
        })
        viewModel.pagers.observe(this, Observer {
            // Every emission replaces all tab fragments, then jumps to the selected index.
            pagerAdapter.setFragments(it.tabs.map { tab -> tab.toFragment() })
            viewPager?.setCurrentItem(it.selected)
        })
        viewModel.bottomInfo.observe(this, Observer {
            showBottom(it)
        })
    }

    /**
     * A null bottom only hides the container; the fragment already in it is not removed.
     */
    private fun showBottom(bossClubBottom: BossClubBottom?) {
        if (bossClubBottom == null) {
            bottomContainer?.visibility = View.GONE
            return
        }
        bottomContainer?.visibility = View.VISIBLE
        // With no else branch, these two subtypes must cover every BossClubBottom, so a new
        // subtype has to be added here before the code compiles.
        val fragment = when (bossClubBottom) {
            is ActiveBottom -> ActiveFragment.newInstance(ActiveFragment.Companion.BottomActiveArgs(bossClubBottom))
            is InActiveBottom -> InActiveFragment.newInstance(InActiveFragment.Companion.BottomInActiveArgs(bossClubBottom))
        }
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.bottom_container, fragment, "BOTTOM")
        // Unlike showTitle's commit, this does not throw once the fragment manager has saved
        // state, but the change may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private fun showTitle(bossClubTitle: BossClubTitle) {
        val fragment = when (bossClubTitle) {
            is TitleJoined -> BossClubJoinedTitleFragment.newInstance(BossClubJoinedTitleFragment.Companion.TitleJoinedArgs(bossClubTitle))
            is TitleNotJoined -> BossClubNotJoinedTitleFragment.newInstance(BossClubNotJoinedTitleFragment.Companion.TitleNotJoinedArgs(bossClubTitle))
        }
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.title_container, fragment, "BossClubTitle")
        // commit throws IllegalStateException if the fragment manager has already saved its state.
        transaction.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_boss_club, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById(R.id.view_pager)
        // Selection swaps the tab label between the normal and selected text styles.
        tabLayout = view.findViewById<TabLayout>(R.id.tab_layout).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab == null) {
                        return
                    }
                    this@BossClubFragment.tabLayout?.findTabTextView(tab)?.run {
                        TextViewCompat.setTextAppearance(
                            this,
                            R.style.BossClubTabTextNormal
                        )
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab == null) {
                        return
                    }
                    this@BossClubFragment.tabLayout?.findTabTextView(tab)?.run {
                        TextViewCompat.setTextAppearance(
                            this,
                            R.style.BossClubTabTextSelected
                        )
                    }
                }
            })
        }
        // Must follow the viewPager and tabLayout assignments; otherwise both run blocks are
        // skipped and the pager has no adapter.
        setUpViewPager()
        bottomContainer = view.findViewById(R.id.bottom_container)
        val rootView = view.findViewById<View>(R.id.loading_view)
        rootView.setBackgroundColor(Color.WHITE)
        val contentView = view.findViewById<View>(R.id.content_container)

        val errorView = view.findViewById<View>(R.id.error_view)
        // The lambda receives the error view and wires its retry button.
        pageStateSwitcher = PageStateSwitcher(rootView, contentView, errorView) {
            setUpErrorView(it)
        }
        // Reapplies the state that may have arrived while no switcher existed, for example a load
        // that finished before the view was created.
        viewModel.pageState.value?.let { pageStateSwitcher?.setState(it) }
    }

    /**
     * Only a ViewError gets a retry listener, and retry calls load again on the same view model.
     */
    private fun setUpErrorView(errorView: View) {
        (errorView as? ViewError)?.run { retryView.setOnClickListener { viewModel.load() } }
    }

    private fun setUpViewPager() {
        viewPager?.run {
            adapter = pagerAdapter
            // Keeps up to three pages on each side of the current one alive instead of destroying
            // them while swiping.
            offscreenPageLimit = 3
        }
        tabLayout?.run {
            // Tabs are generated from the adapter's pages, so they change whenever setFragments
            // updates the adapter.
            setupWithViewPager(viewPager)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the view references lets the old view be collected while the fragment and its
        // observers live on.
        viewPager = null
        tabLayout = null
        bottomContainer = null
        pageStateSwitcher = null
    }

    // Looks the tab's text view up in the fragment's own tab layout
    fun TabLayout.findTabTextView(tab: TabLayout.Tab): TextView? {
        // Index 0 is taken as the tab strip, the child at tab.position as the tab view and its
        // child 1 as the label. A mismatch at any step returns null, and the style change is
        // skipped.
        val tabLayout = this@BossClubFragment.tabLayout?.getChildAt(0)
        if (tabLayout is LinearLayout) {
            val tabView = tabLayout.getChildAt(tab.position)
            if (tabView is LinearLayout) {
                return tabView.getChildAt(1) as? TextView
            }
        }
        return null
    }

    private fun BossClubTabs.toFragment(): BaseFragment {
        // Each tab subtype carries the data its page needs, such as roomInfo, source, isAnchor or
        // clubInfo, and is mapped to exactly one page fragment.
        return when (this) {
            is TaskTab -> {
                BossClubTaskFragment.newInstance(
                    BossClubTaskFragment.BossClubTaskArgs(
                        roomInfo,
                        source = source,
                        isAnchor = isAnchor
                    )
                )
            }
            is AnchorWishTab -> {
                // Only the uid is taken from roomInfo here, together with the tab's source.
                BossClubAnchorWishFragment.newInstance(
                    BossClubAnchorWishFragment.BossClubAnchorWishArgs(
                        uid = roomInfo.uid,
                        source = source
                    )
                )
            }
            is MyBossTab -> {
                BossClubMyBossFragment.newInstance(
                    BossClubMyBossFragment.BossClubMyBossArgs(
                        uid = roomInfo.uid
                    )
                )
            }
            is MyWishTab -> {
                BossClubMyWishFragment.newInstance(
                    BossClubMyWishFragment.Companion.MyWishArgs(roomInfo)
                )
            }
            is PrivilegeTab -> {
                // The privilege page is the only one that receives clubInfo besides roomInfo.
                BossClubPrivilegeFragment.newInstance(
                    BossClubPrivilegeFragment.BossClubPrivilegeArgs(
                        roomInfo, clubInfo
                    )
                )
            }
        }
    }
}
