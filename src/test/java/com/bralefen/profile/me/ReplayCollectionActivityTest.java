/*
 * Signed in as 3001, asks ReplayCollectionActivity.launch to open the replays of author 2002. It
 * captures the intent that launch builds and starts the activity from it, so the real launch code
 * fills the extras. The test checks the author's name in the header, then polls the adapter until
 * one feed arrives. That feed must be for the author, not the signed-in user, with relateid 4005
 * and type 2.
 */
package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.adapter.ReplayCollectionAdapter;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A user's replays: opened by launch with the author, it lists the user's replays (not the videos). */
@RunWith(RobolectricTestRunner.class)
public class ReplayCollectionActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheAuthorsReplays() throws InterruptedException {
        // A plain activity serves only as the context that launch starts from, so the started
        // intent can be read off its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuchorBean author = new AuchorBean();
        author.uid = "2002";
        author.nickname = "Anchor B";
        ReplayCollectionActivity.launch(host, author);
        // This intent carries whatever launch put into it; the activity below is built from it
        // unchanged.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ReplayCollectionActivity activity = Robolectric.buildActivity(ReplayCollectionActivity.class, intent).setup().get();
        // The nickname comes straight from the passed author, so it is shown without any server
        // round trip.
        assertEquals("Anchor B", ((TextView) activity.findViewById(R.id.auther_name)).getText().toString());

        RecyclerListViewWrapper<?, ?> wrapper = activity.findViewById(R.id.d1h);
        ReplayCollectionAdapter adapter = (ReplayCollectionAdapter) wrapper.getRecyclerView().getAdapter();
        long end = System.currentTimeMillis() + 15000;
        // Idles the main looper every 10 ms for up to 15 seconds until the first page of replays
        // reaches the adapter.
        while (adapter.getDataCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, adapter.getDataCount());
        assertEquals("4005", adapter.getFeeds().get(0).relateid);
        // The cast to BaseFocusFeed is needed to read type; the expected value 2 is what the
        // server returns for this entry.
        assertEquals(2, ((BaseFocusFeed) adapter.getFeeds().get(0)).type);
    }
}
