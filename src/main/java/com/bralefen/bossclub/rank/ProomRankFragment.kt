/*
 * Builds a two-page ranking screen: a day ranking page and a month ranking page in a ViewPager,
 * with a tab strip and a top bar whose back button defers to a router. onAttach resolves that
 * router once, before any view exists. onViewCreated then sets up the top bar, builds the pager
 * adapter over childFragmentManager, opens on the month page, and only after the adapter is set
 * binds the tab strip to the pager.
 */
package com.bralefen.bossclub.rank

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.astuetz.PagerSlidingTabStripEx
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.rank.rankday.ProomRankDayFrag
import com.bralefen.bossclub.rank.rankmonth.ProomRankMonthFrag
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.views.TopBarView

class ProomRankFragment :BaseFragment(){

    companion object{
        @JvmStatic
        fun newInstance(): ProomRankFragment {
            return ProomRankFragment()
        }
    }

    private var topBar: TopBarView? = null
    private var tabStrip : PagerSlidingTabStripEx?=null
    private var viewPager: ViewPager?=null
    private var pagerAdapter: ProomRankPagerAdapter? =null

    private var router: BossClubRouter?= null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Nearest ancestor fragment acting as router, otherwise the activity
        var obj = parentFragment
        // The walk stops at the first ancestor implementing BossClubRouter, or at null once it
        // passes the top-level fragment.
        while (obj!=null&&obj!is BossClubRouter){
            obj = obj.parentFragment
        }
        val router = obj as? BossClubRouter?
        this.router = router?:(activity as? BossClubRouter?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.B,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topBar = view.findViewById(R.id.b)
        topBar?.titleText?.text = "厅排名"
        topBar?.titleText?.textSize = 16F
        topBar?.backButton?.setOnClickListener{
            router?.goBack()
        }
        viewPager = view.findViewById(R.id.R1)
        // childFragmentManager is used because the pages are fragments nested in this one; fresh
        // page instances are built each time the view is created.
        pagerAdapter = ProomRankPagerAdapter(listOf(ProomRankDayFrag.newInstance(),ProomRankMonthFrag.newInstance()),childFragmentManager)
        viewPager?.adapter = pagerAdapter
        // Index 1 is the second list entry, the month ranking, so the screen opens on that page
        // instead of the day page.
        viewPager?.currentItem =1

        tabStrip = view.findViewById(R.id.f1)
        tabStrip?.setShouldExpand(true)
        // This call must follow the adapter assignment, because the strip reads its tab count and
        // titles from the pager's adapter, which takes them from each page's getTabTitle.
        tabStrip?.setViewPager(viewPager)
        tabStrip?.setTypeface(Typeface.DEFAULT,Typeface.BOLD)
        tabStrip?.setTabBackground(R.color.a)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
