/*
 * Shows a paged vertical list of the people who contributed to a club wish. It builds on
 * MvvmRlwFragment, which calls the create methods below to get its view model, adapter and layout
 * manager. The room id goes from newInstance through the argument bundle into the view model
 * before any load. Every row is inset from both sides, and contributor rows also get a divider
 * line.
 */
package com.bralefen.bossclub.wish.my.contribute

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bossclub.R
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.resources.utils.Resource
import com.bralefen.views.common.ViewEmpty
import kotlinx.android.parcel.Parcelize

class BossClubWishContributeFragment :
    MvvmRlwFragment<SealedBossClubContribute, BossClubContributeAdapter, LinearLayoutManager, BossClubContributeViewModel>() {

    companion object {
        /**
         * This is the only place the argument bundle is filled, and its key must match the one
         * argsLazy reads, or the later !! throws.
         */
        fun newInstance(args: WishContributeArgs): BossClubWishContributeFragment {
            val fragment = BossClubWishContributeFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_wish_contribute", args)
            fragment.arguments = bundle
            return fragment
        }

        @Parcelize
        data class WishContributeArgs(val roomId: String) : Parcelable
    }

    private val argsLazy = lazy {
        // This is read on first access and then cached. It throws if the fragment was created
        // without newInstance.
        arguments!!.getParcelable<WishContributeArgs>("key_wish_contribute")!!
    }
    val args by argsLazy

    override fun createViewModel(): BossClubContributeViewModel {
        // The view model is scoped to this fragment, so it survives configuration changes.
        // setClubId runs every time this method is called.
        return ViewModelProviders.of(this).get(BossClubContributeViewModel::class.java)
            .also {
                it.setClubId(args.roomId)
            }
    }

    override fun createAdapter(): BossClubContributeAdapter {
        // This uses context!!, so it may only run while the fragment is attached.
        return BossClubContributeAdapter(rlw, context!!)
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun getLayoutId(): Int = R.layout.fragment_boss_club_wish_contribute

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivBack: View = view.findViewById(R.id.back_button)
        // Going back is left to the parent fragment. If the parent is not a BossClubRouter, the
        // click does nothing.
        ivBack.setOnClickListener {
            (parentFragment as? BossClubRouter)?.goBack()
        }

        // Clearing the background lets the fragment layout behind the list show through.
        rlw.swipeToLoadLayout.background = null

        rlw.emptyView.setEmptyText("现在还没有人为您实现心愿哦~")
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        // Each row gets 18dp on the left, 20dp on the right and no vertical offset. The row's left
        // edge already sits 18dp in, so the divider starts 80dp past it, 98dp from the list edge,
        // and runs to parent.right across the right inset.
        val left = Resource.dpToPx(18)
        val right = Resource.dpToPx(20)
        val paint = Paint()
        paint.color =
            ResourcesCompat.getColor(resources, R.color.contribute_divider, null)
        // Stroke width is in pixels, not dp, so the line is 2px thick on any density.
        paint.strokeWidth = 2f
        val lineStart = Resource.dpToPx(80)

        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.set(left, 0, right, 0)
            }

            // Draws a divider under each contributor row, starting after the avatar area
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    val holder = parent.findContainingViewHolder(child)
                    // Only contributor rows get a line, so the title row and any other holder type
                    // are skipped.
                    if (holder is SealedBossClubContributeViewHolder.ContributeViewHolder) {
                        c.drawLine(
                            (child.left + lineStart).toFloat(),
                            child.bottom.toFloat(),
                            parent.right.toFloat(),
                            child.bottom.toFloat(),
                            paint
                        )
                    }
                }
            }
        }
    }
}
