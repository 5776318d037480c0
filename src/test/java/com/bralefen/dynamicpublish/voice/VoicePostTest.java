/*
 * Records a voice take and posts it, checking the post on the StandInServer. The test builds its
 * own layout, with one box for VoicePublishFragment and one for the ContentPublishVoice card. It
 * writes a four-byte file and reports it to the fragment's VoiceSignPublishView as a finished 6000
 * ms take, and the fragment's listener captures the path and length. The card is given that take
 * and buildPublishData is called; the test then waits for the user's feeds to hold a post of type
 * 25 with the take's duration and an uploaded URL. tearDown clears the DynamicPublishManager
 * instance that the post goes through.
 */
package com.bralefen.dynamicpublish.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.dynamicpublish.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.voicesign.view.VoiceSignPublishView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A voice post (no first-commit file hosts the voice recorder or the voice card; the test hosts
 * them as the publish screen would): a take finished on VoicePublishFragment's recorder goes on
 * the voice card, which uploads it and posts it; the post heads the user's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePostTest {

    /**
     * Started in setUp and stopped in tearDown; receives the upload and the post.
     */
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
        // DynamicPublishManager is a shared instance, so it is cleared before the next test.
        DynamicPublishManager.getInstance().clear();
        server.stop();
    }

    /**
     * Idles the main looper every 5 ms until the condition holds; after 15000 ms, assertTrue fails
     * the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRecordedTakeIsPostedAndHeadsTheUsersFeeds() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout recorderBox = new FrameLayout(host);
        // A generated id lets the fragment transaction below place the fragment in this box.
        recorderBox.setId(View.generateViewId());
        root.addView(recorderBox);
        LinearLayout cardRoot = new LinearLayout(host);
        cardRoot.setOrientation(LinearLayout.VERTICAL);
        root.addView(cardRoot);
        host.setContentView(root);

        VoicePublishFragment fragment = VoicePublishFragment.newInstance();
        // Single-element arrays let the listener lambda store values, since it can only capture
        // effectively final locals.
        String[] take = new String[1];
        long[] length = new long[1];
        fragment.setListener((path, duration) -> {
            take[0] = path;
            length[0] = duration;
        });
        // commitNow attaches the fragment at once, so requireView works on the next line.
        host.getSupportFragmentManager().beginTransaction().add(recorderBox.getId(), fragment).commitNow();

        View container = fragment.requireView().findViewById(R.id.fl_container);
        VoiceSignPublishView recorder = fragment.requireView().findViewById(R.id.voice_sign_publish_view);
        // A take of a few bytes, reported to the view as the recorder reports a finished take.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.m4a");
        // Non-empty content, so the uploaded voice has bytes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Reports a finished take of 6000 ms at the file's path, which the listener must pass on
        // unchanged.
        recorder.onRecordFinish(6000, file.getAbsolutePath());
        assertEquals(file.getAbsolutePath(), take[0]);
        assertEquals(6000, length[0]);
        assertTrue(fragment.hasRecordedVoice());
        // After a take, the fragment must report a recorded voice and its container must no longer
        // take clicks.
        assertFalse(container.isClickable());

        ContentPublishVoice card = new ContentPublishVoice();
        // createView runs before the setters, so the card's views exist before it is given the
        // take.
        card.createView(host, cardRoot);
        card.setVoicePath(take[0]);
        card.setVoiceDuration(length[0]);
        // Posts the text with empty lists, null values and both flags false; the result must be
        // non-null for the post to go out.
        assertNotNull(card.buildPublishData("Hello from my voice", new ArrayList<>(), new ArrayList<>(),
                null, null, false, false));

        // The post is done once the server holds a userFeeds entry for 3001.
        waitFor(() -> server.store().find("userFeeds", "3001") != null);
        JsonObject post = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject();
        // The first feed must be the voice post, stored with type 25.
        assertEquals(25, post.get("type").getAsInt());
        JsonObject feed = post.getAsJsonObject("feed");
        assertEquals("Hello from my voice", feed.get("title").getAsString());
        JsonObject voice = feed.getAsJsonObject("feedVoiceInfo").getAsJsonArray("voiceList").get(0).getAsJsonObject();
        // The stored duration must equal the 6000 ms reported by the recorder.
        assertEquals(length[0], voice.get("duration").getAsLong());
        // A non-empty URL shows the take was uploaded before the post was made.
        assertFalse(voice.get("url").getAsString().isEmpty());
    }
}
