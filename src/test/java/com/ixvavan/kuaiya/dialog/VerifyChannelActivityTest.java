/*
 * Starts VerifyChannelActivity with a VerifyNotice extra that holds a page address. The test
 * presses the positive button of the alert dialog the activity shows. The activity must then start
 * an activity whose URL extra holds that address, and must finish itself.
 */
package com.ixvavan.kuaiya.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The verification notice LiveFinishActivity opens when it closes: consent opens the notice's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VerifyChannelActivityTest {

    @Test
    public void consentOpensTheNoticePage() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        VerifyChannelActivity.VerifyNotice notice = new VerifyChannelActivity.VerifyNotice();
        notice.url = "https://example.org/verify";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyChannelActivity.class)
                .putExtra("verifyNotice", notice);
        VerifyChannelActivity activity = Robolectric.buildActivity(VerifyChannelActivity.class, intent).setup().get();

        // getLatestAlertDialog returns the last AlertDialog shown, here the one that appeared
        // while the activity was set up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks posted by the click, so the started intent and the finish can
        // be seen.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The check uses contains, so the URL extra may carry more than the given address.
        assertTrue(page.getStringExtra("URL").contains("example.org/verify"));
        assertTrue(activity.isFinishing());
    }
}
