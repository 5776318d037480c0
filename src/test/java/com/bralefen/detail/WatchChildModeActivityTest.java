/*
 * Checks that with child mode on, a live feed card's jump starts WatchChildModeActivity, that this
 * screen registers a render widget for the feed's anchor, and that its close button finishes it.
 */
package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The app's own start (BaseApplication) sets up process-wide SDKs and managers; a sandbox of its
// own (native graphics) keeps that from the tests that start them fresh.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchChildModeActivityTest {

    /**
     * Child mode is kept in PreferenceManagerLite, so it is switched off after the test even when
     * an assertion fails before the end.
     */
    @After
    public void teenModeOff() {
        PreferenceManagerLite.setChildMode(false);
    }

    @Test
    public void teenModeFeedPlaysTheLiveInTheChildScreenAndCloses() {
        // Set before the jump, since the test expects the jump's intent to name the child screen.
        PreferenceManagerLite.setChildMode(true);
        LiveFeed feed = new LiveFeed();
        feed.relateid = "live7";
        feed.author = new AuchorBean();
        feed.author.uid = "2002";
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WatchChildModeActivity.class.getName(), intent.getComponent().getClassName());

        WatchChildModeActivity activity = Robolectric.buildActivity(WatchChildModeActivity.class, intent).setup().get();
        // After setup has run the activity to resumed, the VideoRenderEngine must hold a widget
        // under the feed author's uid, 2002.
        assertNotNull(VideoRenderEngine.instance.findWidget("2002"));
        Button close = activity.findViewById(R.id.bvw);
        // A click on bvw must leave the activity finishing.
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
