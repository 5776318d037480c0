/*
 * Builds a flat list model for a follows section. Position 0 is the FollowInfo header, and the
 * feed items come after it; when no feeds remain, a single placeholder item appears instead.
 * addFeeds adds deduplicated pages to a private list, and mergeFeeds puts focusData's feeds in
 * front, filters them and recomputes isEmpty. getCount, getItemViewType and getItem all index into
 * that layout, and nothing is counted when there are no users.
 */
package com.ixvavan.kuaiya.profile.ta;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.me.bean.FollowInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowsBean {
    public FollowInfo followInfo;
    public FocusData focusData;
    private List<BaseFeed> feeds = new ArrayList<>();
    private boolean hasUsers = false;
    protected boolean isEmpty = false;

    /**
     * hasUsers is set only here, from whether followInfo has a non-empty user list.
     */
    public FollowsBean(FollowInfo followInfo, FocusData focusData) {
        this.followInfo = followInfo;
        this.focusData = focusData;
        if (followInfo != null) {
            List<AuchorBean> users = followInfo.users;
            if (users != null && users.size() > 0) {
                hasUsers = true;
            }
        }
    }

    public boolean hasUsers() {
        return hasUsers;
    }

    /**
     * Duplicates are removed against the feeds already held before the append; the return value is
     * the size of the incoming list measured after that call, or 0 for null data.
     */
    public int addFeeds(FocusData data) {
        if (data != null && data.feeds != null) {
            FeedBeanHelper.removeDuplicates(feeds, data.feeds);
            feeds.addAll(data.feeds);
            return data.feeds.size();
        }
        return 0;
    }

    /**
     * With no focusData feeds, only isEmpty is updated. Otherwise focusData.feeds itself is
     * extended with the held feeds, filtered, and copied back, so both lists end up with the
     * merged content.
     */
    public void mergeFeeds() {
        if (focusData == null || focusData.feeds == null || focusData.feeds.size() == 0) {
            isEmpty = feeds.size() <= 0;
            return;
        }
        List<BaseFeed> tmp = focusData.feeds;
        tmp.addAll(feeds);
        feeds.clear();
        FeedBeanHelper.filterFeeds(tmp);
        feeds.addAll(tmp);
        if (feeds.size() <= 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
    }

    /**
     * Header plus feeds plus an optional placeholder: with users and 3 feeds, 1 + 3 = 4; with
     * users, no feeds and isEmpty set, 1 + 0 + 1 = 2; without users, always 0.
     */
    public int getCount() {
        int count = 0;
        if (hasUsers) {
            count++;
            count += feeds.size();
            if (isEmpty) {
                count++;
            }
        }
        return count;
    }

    public int getItemViewType(int position) {
        // view types for the follow header and the empty placeholder
        if (position == 0) {
            return 2147483646;
        }
        if (position == 1 && isEmpty) {
            return 2147483645;
        }
        // Feed positions get their type from the feed that getItem returns for that position.
        return FeedAdapter.getFeedViewType((BaseFeed) getItem(position));
    }

    public Object getItem(int position) {
        if (position == 0) {
            return followInfo;
        }
        if (position == 1 && isEmpty) {
            return this;
        }
        // Feed positions are shifted by the header, so position 1 maps to feeds.get(0).
        return feeds.get(position - 1);
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }
}
