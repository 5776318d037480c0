/*
 * Shows one room's wish: its icon, description, progress bar, count and percent, plus a countdown
 * to its end. The room comes in through the fragment arguments. onCreate builds the view model and
 * registers observers on the fragment's own lifecycle, then starts the first load. View references
 * only exist between onViewCreated and onDestroyView, so every observer writes through null-safe
 * calls. When the view is rebuilt, the cached wish is emitted again to fill the new views. The
 * contribute and modify buttons navigate through a router looked up on first use.
 */
package com.bralefen.bossclub.wish.my

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.SharedBossClubViewModel
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.wish.my.contribute.BossClubWishContributeFragment.Companion.WishContributeArgs
import com.bralefen.bossclub.wish.my.modify.BossClubModifyWishFragment.Companion.ModifyWishArgs
import com.bralefen.bossclub.wish.my.modify.ModifyWishViewModel
import com.bralefen.mvvm.EventObserver
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.widget.SimpleProgressBar
import kotlinx.android.parcel.Parcelize

class BossClubMyWishFragment : BaseFragment() {

    companion object {

        /**
         * onCreate reads these arguments with non-null assertions, so a fragment created any other
         * way crashes on creation.
         */
        fun newInstance(args: MyWishArgs) = BossClubMyWishFragment().apply {
            arguments = bundleOf(ARG_MY_WISH to args)
        }

        @Parcelize
        data class MyWishArgs(val roomInfo: RoomInfo) : Parcelable

        private const val ARG_MY_WISH = "key_my_wish"
    }

    lateinit var viewModel: BossClubMyWishViewModel

    private var iconView: SimpleDraweeView? = null
    private var descView: TextView? = null
    private var progressBar: SimpleProgressBar? = null
    private var countdownView: TextView? = null
    private var percentView: TextView? = null
    private var progressText: TextView? = null
    lateinit var args: MyWishArgs

    /**
     * Set when the view is torn down and consumed when it is rebuilt. Observers outlive the view,
     * so values already delivered would leave the new views blank unless the wish is emitted
     * again.
     */
    private var needsRefresh = false

    /**
     * Walks up the parent fragments to the nearest BossClubRouter, then falls back to the
     * activity, or to null. With null, both click handlers do nothing. It resolves lazily at the
     * first click, when the fragment is attached.
     */
    private val routerLazy = lazy {
        var router = parentFragment
        while (router != null && router !is BossClubRouter) {
            router = router.parentFragment
        }
        router as? BossClubRouter ?: activity as? BossClubRouter
    }

    private val router by routerLazy

    private val imageLoader = FrescoImageLoader.getInstance()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        args = arguments!!.getParcelable<MyWishArgs>(ARG_MY_WISH)!!

        viewModel = ViewModelProviders.of(this,
                BossClubMyWishViewModelFactory(
                        args.roomInfo,
                        requireActivity().application)
        )[BossClubMyWishViewModel::class.java]

        // Observes with the fragment as owner rather than the view's lifecycle, so this survives
        // view recreation while the views themselves may be null.
        viewModel.wishLiveData.observe(this) { wish ->
            if (wish == null)
                return@observe

            imageLoader.loadImage(iconView, wish.icon, "boss_club")
            descView?.let { it.text = wish.wishDesc }
            progressBar?.setProgress(wish.progress.progress)
            progressBar?.setMax(wish.progress.max)

            percentView?.let {
                it.visibility = if (wish.showPercent()) {
                    percentView?.text = "${wish.percent}%"
                    View.VISIBLE
                } else View.GONE
            }
            // Destructures progress into (progress, max), for example 30 of 100 renders as
            // "30/100".
            val (progress, max) = wish.progress
            progressText?.let {
                it.text = "$progress/$max"
            }

        }
        // Values are milliseconds remaining and are formatted as whole seconds. Any value at or
        // under 1000 ms, including the 0 posted when the timer finishes, schedules one load 4000
        // ms later to fetch the next state.
        viewModel.timeLiveData.observe(this) { time ->
            val format = TimeUtils.formatDuration(time / 1000, true)
            if (time <= 1000) {
                // reload once the countdown is about to run out
                ThreadUtils.postDelayed(Runnable {
                    viewModel.load()
                }, 4 * 1000)
            }
            countdownView?.let {
                // A null format hides the countdown but keeps its layout space, because it uses
                // INVISIBLE rather than GONE.
                if (format == null) {
                    it.visibility = View.INVISIBLE
                } else {
                    it.visibility = View.VISIBLE
                    it.text = "距结束:$format"
                }
            }
        }

        viewModel.load()

        // A successful wish change elsewhere triggers a reload. If the shared view model is null,
        // no reload happens.
        sharedViewModel?.wishResultEvent?.observe(this,
                EventObserver<ModifyWishViewModel.SetWishResult.Success> {
                    viewModel.load()
                })

        EventAgentWrapper.onEvent(requireContext(), "AnchorPage_WishTab")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_boss_club_my_wish, container,
                false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        needsRefresh = true
        iconView = null
        descView = null
        progressBar = null
        countdownView = null
        percentView = null
        progressText = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iconView = view.findViewById(R.id.wish_icon)
        descView = view.findViewById(R.id.wish_desc)
        progressBar = view.findViewById(R.id.wish_progress_bar)
        percentView = view.findViewById(R.id.wish_percent)
        countdownView = view.findViewById(R.id.wish_count_down)

        view.findViewById<View>(R.id.wish_contribute).setOnClickListener { v ->
            EventAgentWrapper.onEvent(v.context, "AnchorPage_ContributionRanking")
            router?.openWishContribute(WishContributeArgs(args.roomInfo.roomId))
        }
        view.findViewById<View>(R.id.wish_modify).setOnClickListener { v ->
            EventAgentWrapper.onEvent(v.context, "AnchorPage_WishModify")
            // Passes the current wish, which is null if no load has succeeded yet.
            router?.openModifyWish(ModifyWishArgs(args.roomInfo.roomId, viewModel.wishLiveData.value))
        }

        progressText = view.findViewById(R.id.wish_progress_text)

        if (needsRefresh) {
            viewModel.refreshWish()
            needsRefresh = false
        }
    }

    override fun getTitle(): String = "我的心愿"

    private val sharedViewModel: SharedBossClubViewModel? by lazy { sharedBossClubViewModel() }
}
