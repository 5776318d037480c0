/*
 * Fills in the parts that MvvmRlwFragment asks for: layout, view model, adapter and layout
 * manager. The view model is built for the room named in the arguments. A single listener object
 * serves both the ranked rows and the viewer's row at the bottom, and both lead to the same
 * personal-page call. The bottom row is hidden while the view model's mineRankData is null, and
 * bound to it otherwise.
 */
package com.bralefen.bossclub.rank.bossrank

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bossclub.InjectHelper
import com.bralefen.bossclub.R
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import kotlinx.parcelize.Parcelize

/**
 * A room's boss rank: the ranked bosses, and under them the viewer's own row. Tapping a row opens
 * that user's page.
 */
class BossRankFragment : MvvmRlwFragment<SealedBossRank, BossRankAdapter, LinearLayoutManager, BossRankViewModel>() {

    /**
     * Read from the arguments on each access. Without arguments set by newInstance,
     * requireArguments or !! throws.
     */
    private val args: BossRankArgs
        get() = requireArguments().getParcelable(KEY_ARGS)!!

    private val itemListener = object : SealedBossRankViewHolder.BossRankViewHolder.Listener,
        BossRankBottomView.MineItemListener {
        // The row's position is not needed; the row tap goes through the same path as a tap on the
        // viewer's own row.
        override fun onItemClick(context: Context, position: Int, bossRankData: SealedBossRank.BossRankData) {
            onItemClick(context, bossRankData)
        }

        override fun onItemClick(context: Context, data: SealedBossRank.BossRankData) {
            // When InjectHelper has no implementation, the tap does nothing.
            InjectHelper.getImplementation()?.openPersonalPage(context, data.uid)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_boss_rank

    /**
     * The view model is scoped to this fragment, so it and its room survive a configuration
     * change. The factory, with args.roomId, is only used when no view model exists yet.
     */
    override fun createViewModel(): BossRankViewModel =
        ViewModelProvider(this, BossRankViewModelFactory(args.roomId, requireActivity().application))
            .get(BossRankViewModel::class.java)

    override fun createAdapter(): BossRankAdapter =
        BossRankAdapter(recyclerListViewWrapper, requireContext(), itemListener)

    override fun createLayoutManager(): LinearLayoutManager =
        LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mineView = view.findViewById<BossRankBottomView>(R.id.boss_rank_mine)
        // Tied to the view's lifecycle, so the observer stops when the view is destroyed, even
        // though the fragment lives on.
        viewModel.mineRankData.observe(viewLifecycleOwner) { mine ->
            mineView.visibility = if (mine == null) View.GONE else View.VISIBLE
            mine?.let { mineView.bindData(it, itemListener) }
        }
    }

    companion object {
        private const val KEY_ARGS = "key_boss_rank"

        @Parcelize
        data class BossRankArgs(val roomId: String) : Parcelable

        @JvmStatic
        fun newInstance(args: BossRankArgs) = BossRankFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_ARGS, args) }
        }
    }
}
