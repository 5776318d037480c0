/*
 * Pager adapter that serves caller-supplied fragments under three fixed tab titles. The page count
 * comes from the fragment list, but titles only exist for positions 0 to 2, so getPageTitle
 * returns "" for any other position. setTitleCount rewrites the first title to include a count.
 */
package com.ixvavan.kuaiya.profile.ta;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bralefen.base.BaseFragment;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Arrays.asList gives a fixed-size list: set works, as setTitleCount needs, but add or remove
     * would throw.
     */
    private List<String> titles = Arrays.asList(StringUtils.getString(R.string.bnh),
            StringUtils.getString(R.string.bmc),
            StringUtils.getString(R.string.bmb));
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    public PersonalPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        // The caller's list replaces the initial empty list and is used directly for the count and
        // the items.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(!isValidPosition(position)) {
            return "";
        }
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Negative counts are ignored, and zero becomes an empty argument: 5 formats R.string.bni with
     * "5", while 0 formats it with "".
     */
    public void setTitleCount(int openedCount) {
        if (openedCount >= 0) {
            String str = "";
            if (openedCount != 0) {
                str = String.valueOf(openedCount);
            }
            titles.set(0, StringUtils.getString(R.string.bni, str));
        }
    }

    private static boolean isValidPosition(int position) {
        // The bound 3 matches the number of entries in titles.
        if(position >= 0 && position < 3){
            return true;
        }
        return false;
    }
}
