/*
 * ReplaceNetHostUtils keeps a JSON map from old hosts to new ones in preferences under KEY and
 * rewrites request URLs with it. loadHosts reads the map at once. onAppForeground rereads it only
 * after an onAppBackground, as the second test shows.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Host replacements from the cloud config, as requests get them. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceNetHostUtilsTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    @Test
    public void storedHostIsSwappedKeepingPortPathAndQuery() {
        // Only the host is swapped; the port 8443, the path and the query stay as they were.
        PreferenceManagerLite.setString(ReplaceNetHostUtils.KEY, "{\"api.old.example\":\"api.new.example\"}");
        ReplaceNetHostUtils.loadHosts();
        assertEquals("https://api.new.example:8443/a/b?x=1",
                ReplaceNetHostUtils.replaceHost("https://api.old.example:8443/a/b?x=1"));
        assertEquals("https://other.example/a", ReplaceNetHostUtils.replaceHost("https://other.example/a"));
        // Text that does not parse as a URL comes back unchanged.
        assertEquals("not a url", ReplaceNetHostUtils.replaceHost("not a url"));
    }

    @Test
    public void badJsonLeavesNoReplacementAndReloadWaitsForForeground() {
        PreferenceManagerLite.setString(ReplaceNetHostUtils.KEY, "{broken");
        // Malformed JSON leaves no mapping, so URLs pass through as they are.
        ReplaceNetHostUtils.loadHosts();
        assertEquals("https://api.old.example/a", ReplaceNetHostUtils.replaceHost("https://api.old.example/a"));

        PreferenceManagerLite.setString(ReplaceNetHostUtils.KEY, "{\"api.old.example\":\"api.new.example\"}");
        // A foreground with no background before it does not reread the stored map; only
        // background followed by foreground picks up the new map.
        ReplaceNetHostUtils.onAppForeground();
        assertEquals("https://api.old.example/a", ReplaceNetHostUtils.replaceHost("https://api.old.example/a"));
        ReplaceNetHostUtils.onAppBackground();
        ReplaceNetHostUtils.onAppForeground();
        assertEquals("https://api.new.example/a", ReplaceNetHostUtils.replaceHost("https://api.old.example/a"));
    }
}
