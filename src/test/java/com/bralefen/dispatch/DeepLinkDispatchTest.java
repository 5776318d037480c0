/*
 * Routes app-scheme links through ActivityH5Dispatch the way an H5 page starts them, with
 * JumpUtils.H5Inner.create. open checks that the application was asked to start the dispatcher,
 * then builds it from that intent and runs it to resumed, after which the test reads the next
 * activity the dispatcher itself started. setUp initialises the app environment, marks the privacy
 * policy agreed and grants phone and storage permissions before any link is opened. In each case
 * the dispatcher is expected to finish once it has handled its link, whether it opened a screen or
 * not.
 */
package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.utils.JumpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** bralefen:// links, opened as an H5 page opens them (JumpUtils), routed by ActivityH5Dispatch. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkDispatchTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the link as a page does and returns the dispatcher that took it, resumed. */
    private static ActivityH5Dispatch open(String link) {
        JumpUtils.H5Inner.create(link).start(RuntimeEnvironment.getApplication());
        // The intent the application context was asked to start for the link.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Confirms the link went to the dispatcher before running it, so a wrong route fails here
        // rather than later.
        assertEquals(ActivityH5Dispatch.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start and resume, so the link is handled before this returns.
        return Robolectric.buildActivity(ActivityH5Dispatch.class, intent).setup().get();
    }

    @Test
    public void aLiveLinkOpensTheRoomAndAProfileLinkTheUsersPage() {
        ActivityH5Dispatch live = open("bralefen://bralefen.com/goto/live?liveid=1001");
        Intent room = shadowOf(live).getNextStartedActivity();
        assertEquals(ActivityJumpCenter.class.getName(), room.getComponent().getClassName());
        // The live id reaches ActivityJumpCenter as the playtid extra.
        assertEquals("1001", room.getStringExtra("playtid"));
        assertTrue(live.isFinishing());

        ActivityH5Dispatch profile = open("bralefen://bralefen.com/goto/profile?userid=2001");
        Intent page = shadowOf(profile).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
        // The user id may sit anywhere in the intent's URI form, which is also the failure
        // message.
        assertTrue(page.toUri(0), page.toUri(0).contains("2001"));
    }

    @Test
    public void anUnknownLinkOpensNothing() {
        ActivityH5Dispatch unknown = open("bralefen://bralefen.com/goto/nosuchpage?x=1");
        // An unknown path starts nothing, yet the dispatcher still finishes.
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void anEditProfileLinkWhileSignedOutOpensTheSignInScreenAndCloses() {
        // An empty token stands for being signed out.
        PreferenceManagerLite.setString("token", "");
        // past the sign-in screen's 500 ms start throttle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityH5Dispatch edit = open("bralefen://bralefen.com/goto/modifyuser");
        Intent login = shadowOf(edit).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        // left open, the dispatcher would run the link again on its resume when the sign-in screen goes
        assertTrue(edit.isFinishing());
    }
}
