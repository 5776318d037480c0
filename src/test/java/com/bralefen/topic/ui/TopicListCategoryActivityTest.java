/*
 * Follows a topic link from the application through the dispatch activity to the topic page, then
 * checks the title and polls until the lives the server returns appear as text in the page. setUp
 * initialises the app environment and the image loader, marks the privacy policy as agreed and
 * grants phone and storage permissions, all before the server starts. The uid and token are set
 * after it starts, and the page is laid out by hand at a fixed size on each polling round.
 */
package com.bralefen.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.detail.LiveRoom;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

/** A topic's link (goto/topic): its page, titled with the topic, lists the lives the server files under it. */
@RunWith(RobolectricTestRunner.class)
public class TopicListCategoryActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTopicsLinkListsItsLives() throws Exception {
        // The link is started on the application, so its intent is taken from the application's
        // shadow to build the dispatch activity, which in turn starts the topic page.
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/topic?tagname=jingxuan").start(RuntimeEnvironment.getApplication());
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Intent opened = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(TopicListCategoryActivity.class.getName(), opened.getComponent().getClassName());
        TopicListCategoryActivity page = Robolectric.buildActivity(TopicListCategoryActivity.class, opened).setup().get();
        View root = page.getWindow().getDecorView();
        // The title is checked at once, before any list data arrives.
        assertTrue(LiveRoom.hasText(root, "#jingxuan"));

        // the lives filed under tag_jingxuan
        long end = System.currentTimeMillis() + 20000;
        while (!(LiveRoom.hasText(root, "Anchor A") && LiveRoom.hasText(root, "Anchor B")) && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock forward by 100 ms so that delayed posts run as well,
            // which a plain idle would not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A fixed 1080 by 1920 layout pass on each round makes the page lay out rows for the
            // data that has arrived, so their text can be found.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(20);
        }
        // Asserted after the loop, because the loop ends on timeout without failing.
        assertTrue(LiveRoom.hasText(root, "Anchor A"));
        assertTrue(LiveRoom.hasText(root, "Anchor B"));
    }
}
