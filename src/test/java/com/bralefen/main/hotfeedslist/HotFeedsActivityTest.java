/*
 * Queues hotfeeds schemes into the MainStartUp chain with handleActiveDialog, starts the chain,
 * and reads the activity it starts from the shadow application. The first test then builds that
 * HotFeedsActivity itself, checks the tag in the top bar, and polls until the hot grid adapter
 * holds data. The second test queues two schemes, never builds the first page, and advances the
 * main looper's clock to see the chain start the second.
 */
package com.bralefen.main.hotfeedslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.main.exploretag.hot.ExploreHotGridAdapter;
import com.bralefen.main.exploretag.hot.ExploreHotGridAdapter;
import com.bralefen.main.startup.MainStartUp;
import com.bralefen.views.TopBarView;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.server.StandInServer;

/** The start-up chain's hotfeeds scheme opens the hot feeds of its tag, listed from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HotFeedsActivityTest {

    private StandInServer server;
    /**
     * Kept so that tearDown can take the built activity through pause, stop and destroy; it stays
     * null in the second test.
     */
    private ActivityController<HotFeedsActivity> page;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        // MainStartUp is a shared instance, and clearing it drops queued schemes so that none
        // carries into the next test.
        MainStartUp.getInstance().clear();
        if (page != null) {
            page.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void theHotfeedsSchemeListsTheTagsLives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainStartUp.getInstance().clear();
        // The scheme is handed to the chain first, and the chain is started only afterwards.
        assertTrue(MainStartUp.getInstance().handleActiveDialog(null,
                "bralefen://bralefen.com/goto/hotfeeds?tag=tag_xinren&from=h5", 0));
        MainStartUp.getInstance().start();
        Intent intent = null;
        long end = System.currentTimeMillis() + 10000;
        // The same real-time polling as nextStarted, for up to 10 s.
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        // Robolectric records started activities without launching them, so the page is built
        // below from this captured intent.
        assertNotNull(intent);
        assertEquals(HotFeedsActivity.class.getName(), intent.getComponent().getClassName());

        // shown before it resumes, as on a device, so the list is on screen when its page comes
        page = Robolectric.buildActivity(HotFeedsActivity.class, intent).create().start().postCreate(null).visible().resume();
        TopBarView topBar = page.get().findViewById(R.id.xb);
        // The title shows the tag parameter as it stands, tag_xinren.
        assertEquals("tag_xinren", topBar.titleView.getText().toString());
        RecyclerView list = null;
        end = System.currentTimeMillis() + 15000;
        // Polls up to 15 s and breaks once the list exists, has an adapter, and that adapter's
        // data count is above zero; after a time-out the last list found goes to the assertions.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list = findList(page.get().findViewById(R.id.xa));
            if (list != null && list.getAdapter() != null && ((ExploreHotGridAdapter) list.getAdapter()).getDataCount() > 0) {
                break;
            }
            Thread.sleep(10);
        }
        assertNotNull(list);
        // only live 1002 is listed under tag_xinren
        assertEquals(1, ((ExploreHotGridAdapter) list.getAdapter()).getDataCount());
    }

    @Test
    public void aQueuedSchemeWhosePageNeverShowsDoesNotHoldBackTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainStartUp.getInstance().clear();
        assertTrue(MainStartUp.getInstance().handleActiveDialog(null,
                "bralefen://bralefen.com/goto/hotfeeds?tag=tag_xinren&from=h5", 0));
        assertTrue(MainStartUp.getInstance().handleActiveDialog(null,
                "bralefen://bralefen.com/goto/hotfeeds?tag=tag_game&from=h5", 0));
        MainStartUp.getInstance().start();
        Intent first = nextStarted(app);
        assertNotNull(first);
        assertEquals("tag_xinren", first.getData().getQueryParameter("tag"));

        // the first page never comes up; five seconds on, the chain opens the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent second = nextStarted(app);
        assertNotNull(second);
        assertEquals("tag_game", second.getData().getQueryParameter("tag"));
    }

    /**
     * Returns the next started activity, polling up to 10 s of real time with 10 ms sleeps, or
     * null if none starts.
     */
    private static Intent nextStarted(Application app) throws InterruptedException {
        Intent intent = null;
        long end = System.currentTimeMillis() + 10000;
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        return intent;
    }

    /**
     * Depth-first, parent before children; returns the first RecyclerView under view, or null.
     */
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
