package com.bralefen.fansgroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.vips.FansGroupVipFragment
import com.bralefen.fansgroup.vips.FansGroupVipMember
import com.bralefen.fansgroup.vips.NoMemberPlaceHolder
import com.bralefen.fansgroup.vips.name.ModifyVipNameResult

/**
 * The tab pages of the fans group page, titled by each page's getTitle. VIP seat changes are passed
 * on to the VIP page.
 */
class FansGroupFragmentAdapter(
    private var fragments: List<BaseFragment>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = fragments[position].title

    /** A new page list replaces the old; the pager rebuilds every page. */
    fun updateFragments(fragments: List<BaseFragment>) {
        this.fragments = fragments
        notifyDataSetChanged()
    }

    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    private val vipFragment get() = fragments.firstOrNull { it is FansGroupVipFragment } as? FansGroupVipFragment

    fun updateVipMember(position: Int, member: FansGroupVipMember) {
        vipFragment?.updateVipMember(position, member)
    }

    fun resetVipMember(position: Int, noVipMember: NoMemberPlaceHolder) {
        vipFragment?.resetVipMember(position, noVipMember)
    }

    fun updateVipName(result: ModifyVipNameResult) {
        vipFragment?.updateVipName(result)
    }
}
