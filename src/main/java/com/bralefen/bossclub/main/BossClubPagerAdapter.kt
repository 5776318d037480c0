/*
 * Feeds a replaceable fragment list to a pager, resuming only the visible page. Item ids come from
 * identity hashes, and removed fragments report POSITION_NONE. Together these make
 * notifyDataSetChanged drop old fragments and add the new instances instead of reusing ones cached
 * by position.
 */
package com.bralefen.bossclub.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bralefen.base.BaseFragment

class BossClubPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var fragments: List<BaseFragment> = listOf()

    fun setFragments(value: List<BaseFragment>) {
        this.fragments = value
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    override fun getItemPosition(`object`: Any): Int =
        fragments.indexOf(`object`).let { if (it >= 0) it else POSITION_NONE }

    override fun getPageTitle(position: Int): CharSequence? = fragments[position].getTabTitle()
}
