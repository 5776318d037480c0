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

/** Notification settings: the reply-reminder switch flips the stored option both ways. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    public void replySwitchFlipsTheStoredOption() {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.c9i).performClick();
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        boolean before = UserUtils.isOptionReply();
        activity.findViewById(R.id.dxj).performClick();
        assertNotEquals(before, UserUtils.isOptionReply());
        activity.findViewById(R.id.dxj).performClick();
        assertEquals(before, UserUtils.isOptionReply());
    }
}
