/*
 * Publishes a vote through DynamicPublishManager while a CollectionPublishDialog is bound to that
 * task's publish id, then waits until the dialog closes. The test then expects the toast
 * R.string.y8 and reads the server's userFeeds record for 3001, which must have the vote first,
 * with its title and option texts.
 */
package com.bralefen.main.focus.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.dynamicpublish.bean.VotePublishData;
import com.bralefen.dynamicpublish.task.VotePublishTask;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandInServer;

/**
 * A vote published to the followed feed: the dialog (no first-commit caller; hosted as one would, shown and then
 * the task queued) follows it until the server has it, and it heads the user's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionPublishDialogTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // Signs the client in as 3001 by uid preference and token; the userFeeds lookup at the end
        // uses the same uid.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        // The manager is a shared instance, so its tasks are cleared before the next test.
        DynamicPublishManager.getInstance().clear();
        server.stop();
    }

    @Test
    public void aPublishedVoteReachesTheServerAndTheUsersFeeds() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VotePublishData vote = new VotePublishData();
        vote.title = "Tea or coffee?";
        vote.options = Arrays.asList("Tea", "Coffee");
        vote.maxChoices = 1;
        vote.endTime = 1893456000L;
        VotePublishTask task = new VotePublishTask(vote);
        CollectionPublishDialog dialog = new CollectionPublishDialog(activity);
        // Binding by task.getPubId() is what ties this dialog to the task queued below.
        dialog.setPublishId(task.getPubId());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        DynamicPublishManager.getInstance().addTask(task);

        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 s of real time for the dialog to dismiss itself, running main-looper work
        // every 5 ms.
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.y8), ShadowToast.getTextOfLatestToast());
        // Index 0: the new vote is expected at the head of the feeds array.
        JsonObject mine = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject();
        assertEquals("Tea or coffee?", mine.getAsJsonObject("feed").get("title").getAsString());
        // Options are stored as objects with a "text" field, in the order given, so index 1 is
        // Coffee.
        assertEquals("Coffee", mine.getAsJsonObject("feed").getAsJsonArray("options").get(1).getAsJsonObject().get("text").getAsString());
    }
}
