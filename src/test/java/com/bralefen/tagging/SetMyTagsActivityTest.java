/*
 * Drives the own-tags screen against the local server, signed in as user 3001, and finds tag views
 * by their exact text. It polls until the server's store or the activity shows the outcome. setUp
 * has to set the app environment, the server, the uid and the token before any activity is built,
 * because the screen loads its options over the network when it is created. Each test picks
 * "Calm", saves through the top bar's right button and reads back the user's record under
 * "userTags".
 */
package com.bralefen.tagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.tagging.views.TagContainerLayout;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The user's own tags: the ones on offer show, a pick is saved and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SetMyTagsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper's pending work on every pass so that replies posted back to the main
     * thread get handled. After 15 seconds it gives up without failing and leaves that to the next
     * assertion; the last idle flushes work that arrived during the final sleep.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly.
     * contentEquals compares the CharSequence itself, so styled text still matches, and null comes
     * back when nothing matches.
     */
    private static View tag(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = tag((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPickedPersonalityTagIsSaved() throws Exception {
        SetMyTagsActivity activity = Robolectric.buildActivity(SetMyTagsActivity.class).setup().get();
        TagContainerLayout makings = activity.findViewById(R.id.c8n);
        waitFor(() -> tag(makings, "Calm") != null);

        tag(makings, "Calm").performClick();
        TopBarView topBar = activity.findViewById(R.id.actionbar_view_layout);
        // The save button has to be enabled as soon as one tag is picked.
        assertTrue(topBar.rightButton.isEnabled());
        topBar.rightButton.performClick();
        // The record is fetched before the save and then polled, so the wait only ends if the save
        // lands in this same object.
        JsonObject mine = server.store().find("userTags", "3001");
        waitFor(() -> mine.has("makings") && mine.getAsJsonArray("makings").size() == 1);

        assertEquals("Calm", mine.getAsJsonArray("makings").get(0).getAsString());
        // Gender and occupation must be in the saved record as well as the pick.
        assertEquals("M", mine.get("gender").getAsString());
        assertEquals("Student", mine.getAsJsonArray("occupation").get(0).getAsString());
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedLiveTagIsKeptWhenAPersonalityTagIsSaved() throws Exception {
        // A live tag is put into the user's record before the screen opens, so the test can check
        // that saving personality tags leaves the "live" list as it was.
        JsonObject mine = server.store().find("userTags", "3001");
        JsonArray live = new JsonArray();
        live.add("Singing");
        mine.add("live", live);
        SetMyTagsActivity activity = Robolectric.buildActivity(SetMyTagsActivity.class).setup().get();
        TagContainerLayout makings = activity.findViewById(R.id.c8n);
        waitFor(() -> tag(makings, "Calm") != null);

        tag(makings, "Calm").performClick();
        ((TopBarView) activity.findViewById(R.id.actionbar_view_layout)).rightButton.performClick();
        waitFor(activity::isFinishing);
        // Compared as JSON text, so exactly one element with that value is required.
        assertEquals("[\"Calm\"]", mine.getAsJsonArray("makings").toString());
        assertEquals("[\"Singing\"]", mine.getAsJsonArray("live").toString());
    }
}
