/*
 * Opens the noble stealth settings screen with no hiding privilege. It checks that the three
 * hiding rows are `GONE` and that the followings row starts the followings list activity.
 */
package com.bralefen.me.nobilitysetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Noble stealth settings without a hiding privilege: only the list rows stay, and they open their lists. */
@RunWith(RobolectricTestRunner.class)
public class NobilityHideSettingActivityTest {

    @Test
    public void withoutPrivilegeTheHidingRowsAreGoneAndTheFollowingsRowOpensItsList() {
        NobilityHideSettingActivity activity = Robolectric.buildActivity(NobilityHideSettingActivity.class).setup().get();
        // With no privilege, each of these three rows must be hidden entirely, taking no space,
        // not just disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.bn6).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bmc).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bme).getVisibility());

        // The click is checked only through the intent it starts; the next activity is never built
        // here.
        activity.findViewById(R.id.bnh).performClick();
        assertEquals(NobilityHideFollowingsListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
