/*
 * Feeds CategoryBean pages directly into GetStaggeredLivesUseCase.Companion.toResult and checks
 * the resulting wrapper. With several sections, each section gets a title item, each live becomes
 * a feed item paired with its source feed, and an ActivityInfo becomes an activity item. offset
 * and more are copied from the page. On a later page, lives already shown are left out, and a lone
 * section gets no title.
 */
package com.bralefen.staggeredfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.service.live.GetLiveParams;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.topic.model.category.Feeds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a page of a category's lives becomes the items of a staggered feed. */
@RunWith(RobolectricTestRunner.class)
public class GetStaggeredLivesUseCaseTest {

    /**
     * Builds a live with relateid id, author uid author, nickname "n"+author, title "t"+id and 10
     * watches.
     */
    private static LiveFeed live(String id, String author) {
        LiveFeed feed = new LiveFeed();
        feed.relateid = id;
        feed.author = new AuchorBean();
        feed.author.uid = author;
        feed.author.nickname = "n" + author;
        feed.title = "t" + id;
        feed.watches = 10;
        return feed;
    }

    private static Feeds section(String title, BaseFeed... feeds) {
        Feeds section = new Feeds();
        section.title = title;
        section.feeds = new ArrayList<>(Arrays.asList(feeds));
        return section;
    }

    /**
     * Wraps the "hot" live params with the given offset and the items already shown.
     */
    private static GetStaggeredLivesUseCaseParams params(String offset, List<StaggeredFeedItem> shown) {
        return new GetStaggeredLivesUseCaseParams(new GetLiveParams("hot", offset, 0, false, null), shown, null);
    }

    @Test
    public void severalSectionsGetTitlesAndEachLiveACellPairedWithItsFeed() {
        CategoryBean bean = new CategoryBean();
        ActivityInfo activity = new ActivityInfo();
        activity.url = "https://h5/act";
        bean.sections = Arrays.asList(section("Near", live("1", "a"), activity), section("New", live("2", "b")));
        bean.offset = "20";
        bean.more = true;

        GetStaggeredLivesUseCase.Wrapper wrapper =
                GetStaggeredLivesUseCase.Companion.toResult(bean, params(null, Collections.<StaggeredFeedItem>emptyList())).getWrapper();

        // Two sections give 5 items: title "Near", live 1, the activity, title "New", live 2.
        assertEquals(5, wrapper.getData().size());
        assertEquals(new SectionTitle("Near", false), wrapper.getData().get(0).getFirst());
        BaseFeedItem first = (BaseFeedItem) wrapper.getData().get(1).getFirst();
        assertEquals("1", first.getRelatedId());
        // "na" is "n"+"a" as set in live(), and the heat of 10 comes from watches.
        assertEquals("na", first.getAuthorName());
        assertEquals(10, first.getHeat());
        // Each entry is a pair whose second member is the feed that the item was built from.
        assertTrue(wrapper.getData().get(1).getSecond() instanceof LiveFeed);
        assertEquals("https://h5/act", ((ActivityItem) wrapper.getData().get(2).getFirst()).getTargetUrl());
        assertEquals("New", ((SectionTitle) wrapper.getData().get(3).getFirst()).getTitle());
        // offset "20" and more true are copied from the bean.
        assertEquals("20", wrapper.getOffset());
        assertTrue(wrapper.getMore());
    }

    @Test
    public void aNextPageLeavesOutLivesAlreadyShownAndASingleSectionHasNoTitle() {
        CategoryBean bean = new CategoryBean();
        // A single section titled "Only", so no title item is expected.
        bean.sections = Collections.singletonList(section("Only", live("1", "a"), live("3", "c")));
        bean.more = false;
        // The already-shown list holds the item toFeedItem builds from live 1, so only live 3
        // should remain.
        List<StaggeredFeedItem> shown = Collections.<StaggeredFeedItem>singletonList(
                GetStaggeredLivesUseCase.Companion.toFeedItem(live("1", "a")));

        GetStaggeredLivesUseCase.Wrapper wrapper =
                GetStaggeredLivesUseCase.Companion.toResult(bean, params("20", shown)).getWrapper();

        // Two lives minus the one already shown leaves a single item, with no title.
        assertEquals(1, wrapper.getData().size());
        assertEquals("3", ((BaseFeedItem) wrapper.getData().get(0).getFirst()).getRelatedId());
        assertFalse(wrapper.getMore());
    }
}
