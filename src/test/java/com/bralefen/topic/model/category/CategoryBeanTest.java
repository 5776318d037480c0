/*
 * Checks that filtering a category's sections against focus feeds leaves only the feeds not yet
 * shown, in their original order across sections.
 */
package com.bralefen.topic.model.category;

import static org.junit.Assert.assertEquals;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page of a category's feeds, filtered by the focus feeds already shown elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBeanTest {

    private static LiveFeed live(String id) {
        LiveFeed feed = new LiveFeed();
        feed.relateid = id;
        return feed;
    }

    /**
     * Wrapping the feeds in an ArrayList gives a list that can shrink, whereas Arrays.asList alone
     * is fixed-size.
     */
    private static Feeds section(BaseFeed... feeds) {
        Feeds section = new Feeds();
        section.feeds = new ArrayList<>(Arrays.asList(feeds));
        return section;
    }

    @Test
    public void filterRemovesEveryFeedAlreadyShown() {
        CategoryBean bean = new CategoryBean();
        bean.sections = Arrays.asList(section(live("1"), live("2"), live("3")), section(live("4"), live("5")));

        // The filter list holds new LiveFeed objects, so matching cannot rely on identity;
        // relateid is the only field set. Removing 2, 3 and 5 from 1 to 5 leaves 1 and 4.
        bean.filter(new ArrayList<BaseFocusFeed>(Arrays.asList(live("2"), live("3"), live("5"))));

        ArrayList<String> left = new ArrayList<>();
        for (BaseFeed feed : bean.getAllFeeds()) {
            left.add(feed.relateid);
        }
        assertEquals(Arrays.asList("1", "4"), left);
    }
}
