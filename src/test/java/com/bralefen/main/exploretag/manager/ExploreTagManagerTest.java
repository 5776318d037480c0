/*
 * Drives ExploreTagManager.requestCategories against the server started here, then waits until the
 * preference explore_category_v2 holds something, which marks that the reply has been stored.
 * getCategories must then give the three names in the server's order, and a later
 * loadCategories(true) must still yield three.
 */
package com.bralefen.main.exploretag.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** The home tabs asked for at start are the server's categories, kept for the next start too. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTagManagerTest {

    @Test
    public void theHomeCategoriesComeFromTheServer() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        StandInServer server = StandInServer.start().useForApp();
        try {
            ExploreTagManager.requestCategories();
            // Polls in real time for at most 15 s, running what is posted to the main looper and
            // sleeping 5 ms per pass, so a reply that never comes ends in a failed assertion
            // rather than a hang.
            long end = System.currentTimeMillis() + 15000;
            while (TextUtils.isEmpty(PreferenceManagerLite.getString("explore_category_v2"))
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } finally {
            server.stop();
        }
        List<String> names = new ArrayList<>();
        for (TitleCategoryBean category : ExploreTagManager.getCategories()) {
            names.add(category.name);
        }
        assertEquals(Arrays.asList("精选", "新人", "热门"), names);

        // A later start reads the same tabs from what was kept.
        ExploreTagManager.loadCategories(true);
        // The server is already stopped here, so no new server reply can supply these three.
        assertEquals(3, ExploreTagManager.getCategories().size());
    }
}
