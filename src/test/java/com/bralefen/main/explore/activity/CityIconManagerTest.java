/*
 * Sets the static Location and checks the default city that CityIconManager derives from it. A
 * province in its city list gives that city's title. No location, or a list without the province,
 * gives the fallback title asserted. After each test the city list is reset with null.
 */
package com.bralefen.main.explore.activity;

import static org.junit.Assert.assertEquals;

import com.bralefen.env.AppEnvLite;
import com.bralefen.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The city the explore tabs show when the user chose none: the one the last location lies in. */
@RunWith(RobolectricTestRunner.class)
public class CityIconManagerTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    @After
    public void tearDown() {
        CityIconManager.getInstance().setCities(null);
    }

    @Test
    public void theLocatedProvinceIsTheDefaultCity() {
        Location.set(22.5, 114.0, "广东省", "深圳市", "南山区", "", "");

        assertEquals("广东", CityIconManager.getDefaultCity().title);
    }

    @Test
    public void anUnknownOrUnlistedPlaceFallsBackToOther() {
        // Null names and a 0, 0 position give the fallback title.
        Location.set(0, 0, null, null, null, null, null);
        assertEquals("其他", CityIconManager.getDefaultCity().title);

        Location.set(22.5, 114.0, "广东省", "深圳市", "南山区", "", "");
        // The list is replaced by a single entry that is not the located province, so the located
        // place no longer matches and the fallback comes back.
        CityIconManager.getInstance().setCities(Arrays.asList(
                new CityIconManager.CityIconBean("上海", "local_上海市", "")));
        assertEquals("其他", CityIconManager.getDefaultCity().title);
    }
}
