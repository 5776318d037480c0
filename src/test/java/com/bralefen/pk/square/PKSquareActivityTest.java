/*
 * Opens PKSquareActivity with from set to "banner", after seeding the server's pkSquare table with
 * lives 1001 and 1002. The test waits for the list to fill and checks that the two lives make a
 * single row. It then checks that a tap on that row starts WatchesListActivity carrying the same
 * from value and where set to "pk_square".
 */
package com.bralefen.pk.square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.WatchesListActivity;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The PK square, opened as the H5 dispatch opens it ("pk_square" from a banner). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PKSquareActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theSquareListsThePksAndATapOpensTheLeftAnchorsLive() throws Exception {
        // Two live ids go in, yet one adapter item is expected below, shown as a single versus
        // line.
        server.store().table("pkSquare").add("lives", JsonParser.parseString("[\"1001\",\"1002\"]"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PKSquareActivity.class).putExtra("from", "banner");
        PKSquareActivity activity = Robolectric.buildActivity(PKSquareActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.pk_square_list);

        // Polls up to 10 s with main-looper idling. On timeout the count assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Anchor A VS Anchor B", list.getAdapter().getItem(0));

        // ListView.performItemClick runs the item click listener even with a null view, so no
        // laid-out row is needed.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), started.getComponent().getClassName());
        // The from extra is passed through unchanged from the square's own intent.
        assertEquals("banner", started.getStringExtra("from"));
        assertEquals("pk_square", started.getStringExtra("where"));
    }
}
