package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Student mode, from a verified student's row in the profile editor: a tap on the switch while it is on turns it off at once. */
@RunWith(RobolectricTestRunner.class)
public class StudentSettingActivityTest {

    @Test
    public void theSwitchTurnsStudentModeOff() {
        PreferenceManagerLite.setInt("vs_status", 2);
        UserUtils.setOptionStudent(true);
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class).setup().get();
        editor.findViewById(R.id.agu).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(StudentSettingActivity.class.getName(), started.getComponent().getClassName());
        StudentSettingActivity activity = Robolectric.buildActivity(StudentSettingActivity.class, started).setup().get();
        activity.findViewById(R.id.dyc).performClick();
        assertFalse(UserUtils.isOptionStudent());
    }
}
