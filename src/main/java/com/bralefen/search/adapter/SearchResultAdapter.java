/*
 * Supplies the seven pages of a search results pager and keeps each page fragment in a map keyed
 * by its position as a string, so the dispatch methods can reach the pages getItem has built.
 * getItem creates a page on its first request and, on every request, gives it the current keyword
 * and control listener. The other methods loop over the cached pages to pass on the listener,
 * refresh and keyword calls, a feed update or a stale mark. Pages not yet built get nothing until
 * getItem creates them. reset and releaseFragments detach the listener and empty the cache, so
 * later requests build new fragments.
 */
package com.bralefen.search.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.search.fragment.BaseSearchFragment;
import com.bralefen.search.fragment.MoreFeedFragment;
import com.bralefen.search.fragment.MoreGroupFragment;
import com.bralefen.search.fragment.MoreLiveFragment;
import com.bralefen.search.fragment.MorePublicRoomFragment;
import com.bralefen.search.fragment.MoreTopicFragment;
import com.bralefen.search.fragment.MoreUserFragment;
import com.bralefen.search.fragment.SearchAllFragment;
import com.bralefen.search.listener.ISearchControlListener;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchResultAdapter extends FragmentStatePagerAdapter {

    /**
     * Keys run from "0" to "6", and a page appears here only after getItem has built it.
     */
    private HashMap<String, Fragment> fragments = new HashMap<>();

    /**
     * Volatile, so a keyword written on one thread is seen when getItem reads it on another.
     */
    private volatile String currentKeyword = null;

    private ISearchControlListener controlListener;

    /**
     * Titles are resolved once, when the class loads, in position order 0 to 6, matching the
     * fragments getItem creates.
     */
    private static final List<String> pageTitles = Arrays.asList(
            StringUtils.getString(com.bralefen.R.string.c81),
            StringUtils.getString(R.string.c87),
            StringUtils.getString(R.string.c84),
            StringUtils.getString(R.string.c85),
            StringUtils.getString(R.string.c83),
            StringUtils.getString(R.string.c86),
            StringUtils.getString(R.string.c82));

    public SearchResultAdapter(@NonNull FragmentManager fm) {
        // Only the visible page is resumed; the other pages are held at the started state.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(String.valueOf(position));
        if (fragment == null) {
            // A position outside 0 to 6 creates nothing and caches null under its key.
            if (position == 0) {
                fragment = new SearchAllFragment();
            } else if (position == 1) {
                fragment = new MoreUserFragment();
            } else if (position == 2) {
                fragment = new MoreLiveFragment();
            } else if (position == 3) {
                fragment = new MorePublicRoomFragment();
            } else if(position == 4){
                fragment = new MoreGroupFragment();
            } else if (position == 5) {
                fragment = new MoreTopicFragment();
            } else if (position == 6) {
                fragment = new MoreFeedFragment();
            }
            fragments.put(String.valueOf(position), fragment);
        }
        // Also runs for cached pages, so a page requested again after a keyword change gets the
        // new keyword.
        if (fragment != null && fragment instanceof BaseSearchFragment) {
            ((BaseSearchFragment) fragment).setKeyword(currentKeyword);
            ((BaseSearchFragment) fragment).setControlListener(controlListener);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy each page and request it
        // again, so getItem reapplies the keyword to the cached instances.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position out of range gets an empty title instead of an exception from the list.
        if (position >= 0 && position < 7) {
            return pageTitles.get(position);
        }
        return "";
    }

    public void setControlListener(ISearchControlListener l) {
        // Stored first so that pages built later get it from getItem; pages already cached are
        // updated in the loop.
        controlListener = l;
        for (int i = 0; i < 7; i++) {
            Fragment fragment = fragments.get(String.valueOf(i));
            if (fragment != null && fragment instanceof BaseSearchFragment) {
                ((BaseSearchFragment) fragment).setControlListener(l);
            }
        }
    }

    public void dispatchRefresh(String keyword, boolean force) {
        // Only pages already in the cache are refreshed, each through updateUsers with the same
        // keyword and force flag.
        for (int i = 0; i < 7; i++) {
            Fragment fragment = fragments.get(String.valueOf(i));
            if (fragment != null && fragment instanceof BaseSearchFragment) {
                ((BaseSearchFragment) fragment).updateUsers(keyword, force);
            }
        }
    }

    public void dispatchKeyword(String keyword, boolean force) {
        // Passes the keyword and force flag to updatePublicRooms on each cached page.
        for (int i = 0; i < 7; i++) {
            Fragment fragment = fragments.get(String.valueOf(i));
            if (fragment != null && fragment instanceof BaseSearchFragment) {
                ((BaseSearchFragment) fragment).updatePublicRooms(keyword, force);
            }
        }
    }

    /** A feed changed on another page (a voice feed liked on the all page) goes to the feeds page. */
    public void dispatchFeed(BaseFocusFeed feed) {
        // Does nothing when the page at position 6 has not been built or is not a
        // MoreFeedFragment.
        Fragment fragment = fragments.get(String.valueOf(6));
        if (fragment instanceof MoreFeedFragment) {
            ((MoreFeedFragment) fragment).updateFeed(feed);
        }
    }

    public void setCurrentKeyword(String keyword) {
        // Example: with "cat" current, setting "cat" again marks every cached page stale, while
        // setting "dog" only stores the new keyword for getItem.
        if (TextUtils.equals(this.currentKeyword, keyword)) {
            for (int i = 0; i < 7; i++) {
                Fragment fragment = fragments.get(String.valueOf(i));
                if (fragment != null && fragment instanceof BaseSearchFragment) {
                    ((BaseSearchFragment) fragment).markStale(true);
                }
            }
        }
        this.currentKeyword = keyword;
    }

    public void reset() {
        // Clears the listener on the cached pages before the cache is dropped, so later getItem
        // calls create new fragments.
        setControlListener(null);
        if (fragments != null) {
            fragments.clear();
        }
    }

    public void releaseFragments() {
        // Same effect as reset: each cached page loses its listener, then the cache is emptied.
        for (int i = 0; i < 7; i++) {
            Fragment fragment = fragments.get(String.valueOf(i));
            if (fragment != null && fragment instanceof BaseSearchFragment) {
                ((BaseSearchFragment) fragment).setControlListener(null);
            }
        }
        if (fragments != null) {
            fragments.clear();
        }
    }
}
