/*
 * Caches a face bean and reruns the resource cache manager's init to act as the next app start. It
 * checks that the bean is known both by bean and by the id "7_2". A removal must also last through
 * another init.
 */
package com.dalvalor.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.info.ToffeeFaceItemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToffeeFaceuListManagerTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, app.getPackageName(), "8.1.9.1029", 1029, "kuaiya", "test");
    }

    /**
     * Builds a bean with only the two fields the cache key depends on.
     */
    private static ToffeeFaceItemBean bean(String id, String ct) {
        ToffeeFaceItemBean bean = new ToffeeFaceItemBean();
        bean.id = id;
        bean.ct = ct;
        return bean;
    }

    @Test
    public void aDownloadedFaceStaysKnownAfterARestartUntilRemoved() {
        ToffeeFaceuListManager faces = ToffeeFaceuListManager.getInstance();
        faces.cacheBean(bean("7", "2"));

        // next start: BaseApplication loads the saved ids again
        ToffeeResourceCacheManager.getInstance().init();
        assertTrue(faces.isBeanCached(bean("7", "2")));
        // The id joins id and ct with an underscore: id "7" and ct "2" give "7_2".
        assertTrue(faces.isIdCached("7_2"));
        // the id includes the ct, so another version of the same face is not taken for it
        assertFalse(faces.isBeanCached(bean("7", "3")));

        faces.removeIdCache("7_2");
        ToffeeResourceCacheManager.getInstance().init();
        // After removeIdCache and another init, the bean is no longer known, so the removal
        // reached what init reads back.
        assertFalse(faces.isBeanCached(bean("7", "2")));
    }
}
