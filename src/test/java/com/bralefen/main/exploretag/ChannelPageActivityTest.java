/*
 * Opens ChannelPageActivity with a TitleCategoryBean and the source "h5". A channel must show its
 * name in the top bar and an ExploreClassifyFeedFragment in the content container, while the
 * channel whose rank_name is live finishes at once. Before each test, setUp initialises the
 * environment and the feeds' configuration.
 */
package com.bralefen.main.exploretag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bralefen.env.AppEnvLite;
import com.bralefen.home.classify.ExploreClassifyFeedFragment;
import com.bralefen.main.ConfigFeedsKt;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel opened from an H5 link shows that channel's feed under its name; the live channel is not shown here. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageActivityTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The H5 dispatch page that opens channels sets up the feeds' click handling first.
        ConfigFeedsKt.initConfigFeeds();
    }

    /**
     * rank_name picks the channel and name is the title shown; both reach the activity inside the
     * key_title_category extra.
     */
    private static ChannelPageActivity open(String rankName, String name) {
        TitleCategoryBean category = new TitleCategoryBean();
        category.rank_name = rankName;
        category.name = name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPageActivity.class)
                .putExtra("key_title_category", category).putExtra("key_name_source", "h5");
        return Robolectric.buildActivity(ChannelPageActivity.class, intent).setup().get();
    }

    @Test
    public void channelFeedShowsUnderItsName() {
        ChannelPageActivity activity = open("game", "游戏");
        assertFalse(activity.isFinishing());
        // The title is read from the top bar's titleView and must equal the name passed in.
        assertEquals("游戏", ((TopBarView) activity.findViewById(R.id.xb)).titleView.getText().toString());
        // The fragment is found by the container id it was added to. The message prints what was
        // found if it is another type or null.
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.xa);
        assertTrue(String.valueOf(content), content instanceof ExploreClassifyFeedFragment);
    }

    @Test
    public void liveChannelClosesAtOnce() {
        // With rank_name "live" the activity is already finishing when setup returns, whatever the
        // name.
        assertTrue(open("live", "热门").isFinishing());
    }
}
