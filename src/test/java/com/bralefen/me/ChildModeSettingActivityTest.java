/*
 * Checks that the one button on the child-mode settings screen starts ChildModeOpenActivity.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bralefen.childmode.ChildModeOpenActivity;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings while child mode is on: its one button leads to turning the mode off. */
@RunWith(RobolectricTestRunner.class)
public class ChildModeSettingActivityTest {

    @Test
    public void theButtonOpensTheChildModePage() {
        ChildModeSettingActivity activity = Robolectric.buildActivity(ChildModeSettingActivity.class).setup().get();
        activity.findViewById(R.id.realname_action_me).performClick();
        assertEquals(ChildModeOpenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
