/*
 * Serves a fixed list of BaseFragment pages to a ViewPager by position and takes each tab title
 * from the page's own getTabTitle. Valid positions run from 0 to size minus 1.
 */
package com.bralefen.bossclub.rank

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bralefen.base.BaseFragment

class ProomRankPagerAdapter(private val fragments:List<BaseFragment>,
                            fm: FragmentManager
): FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragments[position].getTabTitle()
    }
}
