/*
 * Drives ChildModeOpenActivity's turn-on flow. Its button must start PasswordActivity for a
 * result, asking for a new password. Feeding back RESULT_PASSWORD with a pwd extra must store that
 * password, turn child mode on and finish the screen.
 */
package com.bralefen.childmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralefen.manager.PreferenceManagerLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Turning child mode on: the button asks for a new password, whose result stores it and turns the mode on. */
@RunWith(RobolectricTestRunner.class)
public class ChildModeOpenActivityTest {

    @Test
    public void aNewPasswordTurnsChildModeOn() {
        // The mode starts off so the test can see it turn on; the last line sets it off again.
        PreferenceManagerLite.setChildMode(false);
        ChildModeOpenActivity activity = Robolectric.buildActivity(ChildModeOpenActivity.class).setup().get();
        activity.findViewById(R.id.realname_action_me).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), asked.getComponent().getClassName());
        // The type extra carries the ordinal of SetPassword; -1 would mean the extra is missing.
        assertEquals(PasswordActivity.Type.SetPassword.ordinal(), asked.getIntExtra("type", -1));

        // Plays back the password screen's answer on the same intent, with the code the activity
        // expects.
        shadowOf(activity).receiveResult(asked, ChildModeOpenActivity.RESULT_PASSWORD, new Intent().putExtra("pwd", "2468"));
        assertEquals("2468", PreferenceManagerLite.getChildModePassword());
        assertTrue(PreferenceManagerLite.isChildMode());
        assertTrue(activity.isFinishing());
        PreferenceManagerLite.setChildMode(false);
    }
}
