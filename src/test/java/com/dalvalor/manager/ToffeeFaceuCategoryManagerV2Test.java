/*
 * Before each test, a StandInServer is started and the app environment is set up. The test then
 * asks the faceu category manager singleton to load its tabs, passing a callback that stores
 * whatever each callback method receives. It pumps the main looper for up to 15 seconds until
 * onDataLoaded fires. It checks that a first start gets no cached list, that dataChanged is true,
 * and that the two tabs arrive in the server's order. It also checks that the manager keeps the
 * tabs in memory and that its cached JSON parses back to the same tabs.
 */
package com.dalvalor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import com.dalvalor.info.ToffeeTabCategory;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ToffeeFaceuCategoryManagerV2Test {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
        // as BaseApplication does first
        Context app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, app.getPackageName(), "8.1.9.1029", 1029, "kuaiya", "test");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void faceTabsComeFromTheServerAndAreCachedForTheNextStart() throws Exception {
        // The callbacks write into these holders and the polling loop reads them. An anonymous
        // class can only capture effectively final variables, so the values sit inside final
        // AtomicReference and array objects.
        final AtomicReference<List<ToffeeTabCategory>> cached = new AtomicReference<>();
        final AtomicReference<List<ToffeeTabCategory>> loaded = new AtomicReference<>();
        final boolean[] changed = new boolean[1];
        ToffeeMaterialManager.GetCategoryCallBack<ToffeeTabCategory> callBack =
                new ToffeeMaterialManager.GetCategoryCallBack<ToffeeTabCategory>() {
                    @Override
                    public void onCacheLoaded(List<ToffeeTabCategory> list) {
                        cached.set(list);
                    }

                    @Override
                    public void onDataLoaded(List<ToffeeTabCategory> list, boolean dataChanged) {
                        changed[0] = dataChanged;
                        loaded.set(list);
                    }
                };
        ToffeeFaceuCategoryManagerV2 manager = ToffeeFaceuCategoryManagerV2.getInstance();
        // Before any load the manager has no faceu tabs in memory, so getCategories returns null.
        assertNull(manager.getCategories(ToffeeCategoryType.faceu));

        manager.loadCategories(callBack);
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper lets the manager's posted callback run; the 5 ms sleep leaves
        // time for the network thread.
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertNotNull("no answer from the server", loaded.get());
        // Nothing was saved before this first start, so no cached list reached onCacheLoaded.
        assertNull(cached.get());
        // The server's answer counts as a change compared with having no cache.
        assertTrue(changed[0]);
        assertEquals(2, loaded.get().size());
        assertEquals("12", loaded.get().get(0).getCid());
        assertEquals("Funny", loaded.get().get(0).getTitle());
        // After the load, getCategories returns the same two tabs without asking the server again.
        assertEquals(2, manager.getCategories(ToffeeCategoryType.faceu).size());
        // the answer is kept, so the next start reads the tabs before asking the server
        List<ToffeeTabCategory> fromCache = manager.parseCache(manager.readCachedJson(ToffeeCategoryType.faceu));
        // Index 1 reads cid "11" after the cache round trip, so the order "12", "11" is kept
        // through writing and parsing.
        assertEquals("11", fromCache.get(1).getCid());
    }
}
