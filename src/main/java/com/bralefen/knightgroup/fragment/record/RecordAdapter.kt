/*
 * Supplies the two pages of a ViewPager2 pager: the arrive record at position 0 and the card
 * record at position 1.
 */
package com.bralefen.knightgroup.fragment.record

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bralefen.knightgroup.fragment.arrive.GroupArriveRecordFragment
import com.bralefen.knightgroup.fragment.record.card.GroupCardRecordFragment

class RecordAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
    /**
     * Must stay equal to the number of positions handled in createFragment; any other position
     * yields an empty Fragment.
     */
    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> GroupArriveRecordFragment.newInstance()
            1 -> GroupCardRecordFragment.newInstance()
            else -> Fragment()
        }
    }
}
