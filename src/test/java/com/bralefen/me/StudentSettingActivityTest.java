package com.bralefen.me;

import static org.junit.Assert.assertFalse;

import com.bralefen.user.UserUtils;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Student mode: a tap on the switch while it is on turns it off at once. */
@RunWith(RobolectricTestRunner.class)
public class StudentSettingActivityTest {

    @Test
    public void theSwitchTurnsStudentModeOff() {
        UserUtils.setOptionStudent(true);
        StudentSettingActivity activity = Robolectric.buildActivity(StudentSettingActivity.class).setup().get();
        activity.findViewById(R.id.dyc).performClick();
        assertFalse(UserUtils.isOptionStudent());
    }
}
