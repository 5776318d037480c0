/*
 * Combines a follow-user header with a cached list of feed items for a list adapter. Position 0 is
 * the header, position 1 is a placeholder row when isEmpty is set, and the remaining positions map
 * to cached feeds. refreshFocusCache merges the current focusData feeds in front of the cache, and
 * addFocusData appends further pages. getSize reports no rows at all unless the header had users.
 */
package com.bralefen.profile.ta;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.me.bean.FollowInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowsBean {

    public FollowInfo followInfo;
    private List<BaseFeed> cacheAd = new ArrayList<>();
    public FocusData focusData;
    private boolean hasFollow = false;
    protected boolean isEmpty = false;

    /**
     * hasFollow is fixed here: it is true only when followInfo has at least one user.
     */
    public FollowsBean(FollowInfo followInfo,FocusData focusData) {
        this.followInfo = followInfo;
        this.focusData = focusData;
        if (null != followInfo && null != followInfo.users && followInfo.users.size() > 0)
            hasFollow = true;
    }
    /**
     * Returns how many feeds were appended, read after removeDuplicates has run on the incoming
     * list. Null data appends nothing and returns 0.
     */
    public int addFocusData(FocusData focusData){
        int count = 0;
        if (null != focusData && null != focusData.feeds) {
            FeedBeanHelper.removeDuplicates(cacheAd, focusData.feeds);
            cacheAd.addAll(focusData.feeds);
            count = focusData.feeds.size();
        }
        return count;
    }

    public List<BaseFeed> getFeeds() {
        return cacheAd;
    }
    public Object getItem(int position) {
        if (position == 0)
            return followInfo;
        else if (position == 1 && isEmpty)
            return this;
        // With no placeholder, feed i sits at position i+1; a shown placeholder is also subtracted
        // here.
        return cacheAd.get(position - (isEmpty ? 2 : 1));
    }

    /**
     * The header and the placeholder get fixed type codes; every other row takes its type from
     * AdapterUtils.
     */
    public int getItemType(int position) {
        if (position == 0)
            return 2147483646;
        else if (position == 1 && isEmpty)
            return 2147483645;
        else
            return AdapterUtils.getFeedType((BaseFeed) getItem(position));
    }

    /**
     * Example: with users, 3 cached feeds and isEmpty false, the size is 4. With no cached feeds
     * and isEmpty set, it is 2, the header plus the placeholder. Without users it is 0, whatever
     * is cached.
     */
    public int getSize() {
        if (hasFollow) {
            int size = cacheAd.size() + 1;
            if (isEmpty) {
                size = size + 1;
            }
            return size;
        }
        return 0;
    }
    public boolean hasFollows() {
        return hasFollow;
    }
    /**
     * New feeds go first and the old cache after; the combined list is filtered and becomes the
     * cache. The merge adds into focusData.feeds itself. Missing or empty focusData sets isEmpty
     * without touching the cache.
     */
    public void refreshFocusCache(){
        if (focusData == null || focusData.feeds == null|| focusData.feeds.size() == 0){
            isEmpty = true;
        }else {
            List<BaseFeed> temp = focusData.feeds;
            temp.addAll(cacheAd);// old data
            cacheAd.clear();
            FeedBeanHelper.filterFeeds(temp);
            cacheAd.addAll(temp);
            if (cacheAd.size() > 0){
                isEmpty = false;
            }else {
                isEmpty = true;
            }
        }
    }
}
