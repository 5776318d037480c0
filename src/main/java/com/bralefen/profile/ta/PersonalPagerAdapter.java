/*
 * Pager adapter over a fragment list supplied by the caller, with a fixed pair of titles, the
 * first of which can carry a count. The pager pulls pages through getItem and getCount.
 * getFragment and getPageTitle are bounds-checked against the two titled positions.
 */
package com.bralefen.profile.ta;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bralefen.base.BaseFragment;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two pages: the moments (0) and the profile (1), under their titles.
 */
public class PersonalPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Arrays.asList gives a fixed-size list, so set works, but adding or removing titles would
     * throw.
     */
    private List<String> titles = Arrays.asList(StringUtils.getString(R.string.bv7),
            StringUtils.getString(R.string.bnh));
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * The passed list replaces the empty default and is used as it is; its size is the page count.
     */
    public PersonalPagerAdapter(FragmentManager fm, final ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    /**
     * No bounds check here; the pager only asks for positions below getCount.
     */
    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }

    /**
     * The page at pos, or null outside the adapter's pages.
     */
    public Fragment getFragment(int pos) {
        return isValidPosition(pos) && pos < fragments.size() ? fragments.get(pos) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Only the first title changes. Example: count 5 formats R.string.bwd with "5", count 0
     * formats it with an empty string, and a negative count leaves the title unchanged.
     */
    public void setTitleCount(int count){
        if(count >= 0){
            String countStr = ""+count;
            if(count == 0){
                countStr = "";
            }
            titles.set(0, StringUtils.getString(R.string.bwd, countStr));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!isValidPosition(position)) {
            return "";
        }
        return titles.get(position);
    }

    private static boolean isValidPosition(int position) {
        return position >= 0 && position < 2;
    }
}
