/*
 * Signs in as uid 2001 and opens MeDynamicActivity. It checks the "My dynamics" title and that the
 * fragment in R.id.ael received uid 2001 as its argument. It then polls the fragment's list
 * adapter until the server's entries arrive, expecting exactly one.
 */
package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.adapter.MeDynamicAdapter;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** My dynamics: the page holds the current user's dynamics, loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class MeDynamicActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheCurrentUsersDynamics() throws InterruptedException {
        // Shown before it resumes: the list drops a page that arrives while it is off the window,
        // and the resume starts the load.
        MeDynamicActivity activity = Robolectric.buildActivity(MeDynamicActivity.class)
                .create().start().postCreate(null).visible().resume().get();
        // The top bar's title is set while the activity is created, so it is checked without
        // waiting.
        assertEquals("My dynamics", ((TopBarView) activity.findViewById(R.id.e05)).titleView.getText().toString());

        MeDynamicFragment fragment = (MeDynamicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ael);
        // The fragment's uid argument must match the signed-in uid stored in setUp, which ties the
        // list to the current user.
        assertEquals("2001", fragment.getArguments().getString("uid"));
        RecyclerListViewWrapper<?, ?> list = fragment.getView().findViewById(R.id.d1h);
        MeDynamicAdapter adapter = (MeDynamicAdapter) list.getRecyclerView().getAdapter();
        long end = System.currentTimeMillis() + 15000;
        // Idles the main looper every 10 ms for up to 15 seconds until the loaded page reaches the
        // adapter.
        while (adapter.getDataCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one dynamic is expected for uid 2001 from the server.
        assertEquals(1, adapter.getDataCount());
    }
}
