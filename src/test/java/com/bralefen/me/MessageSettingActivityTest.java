package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bralefen.user.UserUtils;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message settings: the do-not-disturb switch flips the stored option; a row opens notification settings. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

    @Test
    public void switchFlipsDoNotDisturbAndRowOpensNotificationSettings() {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.c9j).performClick();
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        boolean before = UserUtils.isDndEnabled();
        activity.findViewById(R.id.dyd).performClick();
        assertNotEquals(before, UserUtils.isDndEnabled());
        activity.findViewById(R.id.dyd).performClick();
        assertEquals(before, UserUtils.isDndEnabled());

        activity.findViewById(R.id.chx).performClick();
        assertEquals(NotificationSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
