/*
 * Checks that the lab screen's two H.265 switches clear each other: turning on the forced switch
 * stores 1 under its key, and then turning on the disable switch stores 1 under its own key and
 * sets the forced key back to 0.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;

import com.bralefen.manager.PreferenceManagerLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lab: forcing H.265 and disabling it exclude each other. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLibraryTest {

    @Test
    public void forcingAndDisablingH265ExcludeEachOther() {
        ActivityLibrary activity = Robolectric.buildActivity(ActivityLibrary.class).setup().get();
        activity.findViewById(R.id.aaf).performClick();
        assertEquals(1, PreferenceManagerLite.getInt("key_live_h265_switch", 0));

        // Turning on the disable switch must also reset the forced switch written just above.
        activity.findViewById(R.id.a72).performClick();
        assertEquals(1, PreferenceManagerLite.getInt("key_disable_live_h265_switch", 0));
        assertEquals(0, PreferenceManagerLite.getInt("key_live_h265_switch", 0));
    }
}
