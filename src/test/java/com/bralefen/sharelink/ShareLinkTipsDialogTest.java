/*
 * Launches ShareLinkTipsDialog from a plain host and builds it from the intent that was started.
 * After advancing the clock, it clicks eg2 and checks that the login page starts with "dialog" set
 * and that the prompt finishes.
 */
package com.bralefen.sharelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.user.LoginAndRegisterActivity;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The shared-link prompt for a guest: its login button opens the login page and closes the prompt. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTipsDialogTest {

    @Test
    public void loginOpensTheLoginPage() {
        // lastLaunchTime is static, so it is reset to 0 so that another test's launch cannot hold
        // this one back.
        ShareLinkTipsDialog.lastLaunchTime = 0;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareLinkTipsDialog.launch(host);
        // launch only fires an intent from the host; the dialog is then created from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ShareLinkTipsDialog dialog = Robolectric.buildActivity(ShareLinkTipsDialog.class, intent).setup().get();
        // past the login page's 500 ms start throttle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // eg2 is the login button.
        dialog.findViewById(R.id.eg2).performClick();
        Intent login = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries "dialog" as true.
        assertTrue(login.getBooleanExtra("dialog", false));
        assertTrue(dialog.isFinishing());
    }
}
