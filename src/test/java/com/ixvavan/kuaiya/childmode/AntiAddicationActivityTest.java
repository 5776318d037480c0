/*
 * Opens AntiAddicationActivity with the locktime extra set. It checks that the first text mentions
 * 22 and that back does not close the screen. Its second view then asks PasswordActivity for a
 * result, and a reply with success true finishes the screen.
 */
package com.ixvavan.kuaiya.childmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.childmode.PasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Child mode's stop screen as ChildModeShow opens it in the night lock window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AntiAddicationActivityTest {

    @Test
    public void staysOnBackAndGoesOnlyWithTheGuardianPassword() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AntiAddicationActivity.class)
                .putExtra("locktime", true);
        AntiAddicationActivity activity = Robolectric.buildActivity(AntiAddicationActivity.class, intent).setup().get();
        // Child 0 of the content frame is the layout's root; inside it, child 0 is the text and
        // child 1 is the view that leads to the password screen.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) root.getChildAt(0)).getText().toString().contains("22"));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        root.getChildAt(1).performClick();
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), password.intent.getComponent().getClassName());
        // The reply intent carries success true, and the screen is expected to finish once it
        // receives it.
        shadowOf(activity).receiveResult(password.intent, 31323, new Intent().putExtra("success", true));
        assertTrue(activity.isFinishing());
    }
}
