/*
 * Supplies VideoFeedFragment pages to a ViewPager from a list the caller sets. The page count and
 * tab titles come from that list, and each title is the fragment's own title.
 */
package com.bralefen.main.exploretag.video.feed;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedPagerAdapter extends FragmentStatePagerAdapter {
    private List<VideoFeedFragment> fragments = new ArrayList<>();

    public VideoFeedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * A null list is ignored and keeps the current pages. Otherwise the contents are replaced by
     * copying the list. notifyDataSetChanged is not called here, so the caller must call it for
     * the pager to see the change.
     */
    public void setFragments(List<VideoFeedFragment> fragments) {
        if (fragments == null) {
            return;
        }
        this.fragments.clear();
        this.fragments.addAll(fragments);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position outside the list gives an empty title instead of an exception.
        if (fragments == null) {
            return "";
        }
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position).getTitle();
        }
        return "";
    }
}
