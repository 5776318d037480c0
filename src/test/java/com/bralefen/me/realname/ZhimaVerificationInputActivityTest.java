/*
 * Tests the real-name input screen's ID card check and submit path, and the notice shown to an
 * unverified user who tries to go live. `isValidIdCard` is called statically; the submit test
 * fills both fields and reads the result handed back through the activity's result. The app
 * environment is initialised before each test because the activities read from it.
 */
package com.bralefen.me.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ZhimaVerificationInputActivityTest {

    @Before
    public void setUp() {
        // Initialised before any activity is built in these tests.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    @Test
    public void idCardCheckCharacterIsVerified() {
        // The same seventeen digits are followed by a check character. Upper and lower case X both
        // pass, and a different final digit fails.
        assertTrue(ZhimaVerificationInputActivity.isValidIdCard("11010519491231002X"));
        assertTrue(ZhimaVerificationInputActivity.isValidIdCard("11010519491231002x"));
        assertFalse(ZhimaVerificationInputActivity.isValidIdCard("110105194912310021"));
        // A 16-character string fails on length, and a letter in the first place fails even with a
        // valid check character.
        assertFalse(ZhimaVerificationInputActivity.isValidIdCard("1101051949123100"));
        assertFalse(ZhimaVerificationInputActivity.isValidIdCard("A1010519491231002X"));
    }

    @Test
    public void validNameAndIdAreHandedBack() {
        ZhimaVerificationInputActivity activity = Robolectric.buildActivity(ZhimaVerificationInputActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.realname_name_me)).setText("Li Lei");
        ((EditText) activity.findViewById(R.id.realname_idcard_me)).setText("11010519491231002x");
        // Submitting a valid name and ID sets `RESULT_OK` and finishes the activity without any
        // dialog.
        activity.findViewById(R.id.realname_submit_me).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Intent data = Shadows.shadowOf(activity).getResultIntent();
        // The lowercase x typed in comes back upper-cased, so callers always get the canonical
        // form.
        assertEquals("11010519491231002X", data.getStringExtra("idcard"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unverifiedUserIsToldWhyBeforeGoingLive() {
        // `EXTRA_FROM` set to `FROM_LIVE_STOPPED` picks the message explaining that going live is
        // blocked until real-name verification.
        Intent intent = new Intent().putExtra(UnApplyRealNameActivity.EXTRA_FROM, UnApplyRealNameActivity.FROM_LIVE_STOPPED);
        UnApplyRealNameActivity activity = Robolectric.buildActivity(UnApplyRealNameActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.realname_live_blocked_me),
                ((android.widget.TextView) activity.findViewById(R.id.realname_message_me)).getText().toString());
    }
}
