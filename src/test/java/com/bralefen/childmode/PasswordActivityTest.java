/*
 * Runs PasswordActivity in its SetPassword mode. The launch helper builds the intent, and the
 * title given to it shows first. A full first entry switches the title to the confirm step, and a
 * matching second entry finishes the screen with a result code and the password in the pwd extra.
 */
package com.bralefen.childmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Setting the child-mode password: entered twice, the second entry confirms it and returns it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    @Test
    public void theSecondMatchingEntryReturnsThePassword() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 1, the set-password type, then title, hint and an empty last argument.
        PasswordActivity.launch(host, 1, PasswordActivity.Type.SetPassword, "Set a password", "Six digits", "");
        // Robolectric only records the start, so the recorded intent is used to build the screen.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        assertEquals("Set a password", ((TextView) activity.findViewById(R.id.m2)).getText().toString());

        PayPsdInputView input = activity.findViewById(R.id.f);
        input.setText("135790");
        // The switch to the confirm title is posted with a delay, so the looper is advanced 100 ms
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Confirm the password", ((TextView) activity.findViewById(R.id.m2)).getText().toString());
        // The same six digits again confirm the password, and the screen finishes at once.
        input.setText("135790");

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // The result code is checked as the value the activity sets.
        assertEquals(31323, shadow.getResultCode());
        assertEquals("135790", shadow.getResultIntent().getStringExtra("pwd"));
    }
}
