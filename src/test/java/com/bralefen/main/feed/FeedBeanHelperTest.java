/*
 * Builds LiveFeed lists with chosen relate ids and author uids, then checks what FeedBeanHelper
 * leaves, and in what order, after it removes repeats by feed and by author.
 */
package com.bralefen.main.feed;

import static org.junit.Assert.assertEquals;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The washing of feed pages: no feed twice, and where asked no author twice. */
@RunWith(RobolectricTestRunner.class)
public class FeedBeanHelperTest {

    private static LiveFeed live(String relateId, String authorUid) {
        LiveFeed feed = new LiveFeed();
        feed.relateid = relateId;
        feed.author = new AuchorBean();
        feed.author.uid = authorUid;
        return feed;
    }

    private static List<String> ids(List<? extends BaseFeed> feeds) {
        List<String> ids = new ArrayList<>();
        for (BaseFeed feed : feeds) {
            ids.add(feed.relateid);
        }
        return ids;
    }

    @Test
    public void aNewPageLosesTheFeedsAlreadyShownUnlessAFeedMayRepeat() {
        // The string among the shown items checks that non-feed entries in the shown list are
        // tolerated.
        List<Object> shown = new ArrayList<Object>(Arrays.asList(live("1", "a"), "a section title", live("2", "b")));
        LiveFeed repeatable = live("2", "b");
        repeatable.allow_relateid_duplicate = true;
        List<BaseFeed> page = new ArrayList<BaseFeed>(Arrays.asList(live("2", "b"), live("3", "c"), repeatable, live("1", "a")));

        FeedBeanHelper.removeDuplicates(shown, page);

        // Trace: the first 2 is dropped as already shown, 3 is kept, the repeatable 2 survives by
        // its flag, and 1 is dropped; the survivors keep their order.
        assertEquals(Arrays.asList("3", "2"), ids(page));
        assertEquals(true, page.get(1).allow_relateid_duplicate);
    }

    @Test
    public void aListKeepsTheFirstOfEachFeedAndOfEachAuthorAcrossSections() {
        List<BaseFeed> merged = new ArrayList<BaseFeed>(Arrays.asList(live("1", "a"), live("2", "b"), live("1", "a"), live("3", "c")));
        FeedBeanHelper.filterFeeds(merged);
        // Of [1, 2, 1, 3] the second 1 goes, since only the first occurrence of each stays.
        assertEquals(Arrays.asList("1", "2", "3"), ids(merged));

        Set<String> authorsSoFar = new HashSet<>(Arrays.asList("b"));
        List<BaseFeed> section = new ArrayList<BaseFeed>(Arrays.asList(live("4", "b"), live("5", "d"), live("6", "d"), live("7", "e")));
        FeedBeanHelper.removeAuthorDuplicates(section, authorsSoFar);

        // Trace with b already seen: 4 (b) goes, 5 (d) stays and adds d, 6 (d) then goes, 7 (e)
        // stays and adds e.
        assertEquals(Arrays.asList("5", "7"), ids(section));
        assertEquals(new HashSet<>(Arrays.asList("b", "d", "e")), authorsSoFar);
    }
}
