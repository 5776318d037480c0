/*
 * Drives sign-up with a number the StandInServer already holds, from LoginActivity's sign-up link
 * through RegisterActivity to BindDialogManager's dialog. setUp prepares the app environment, the
 * image loader and the router before the server starts. The test seeds the account, fills in the
 * form and waits for the dialog. It then confirms the dialog and checks that the screen finishes
 * with result code 101.
 */
package com.bralefen.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.user.LoginActivity;
import com.bralefen.user.RegisterActivity;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The sign-up screen (RegisterActivity) answers a number already registered with BindDialogManager's dialog. */
@RunWith(RobolectricTestRunner.class)
public class BindDialogManagerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // AppEnvLite is set up first, then Fresco and ARouter, all before any activity is built.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ARouter.init(RuntimeEnvironment.getApplication());
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingUpARegisteredNumberAsksAndConfirmGoesBackToSignIn() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000555");
        account.addProperty("mobile", "+8613800000005");
        // The account is keyed by the full +86 number, while the form takes the 11 digits without
        // a prefix, so a match depends on the app adding the prefix itself.
        server.store().put("accounts", "+8613800000005", account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.aya).performClick();
        // The intent LoginActivity started is reused, so RegisterActivity gets the extras it would
        // really receive.
        Intent started = shadowOf(login).getNextStartedActivity();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.c_e)).setText("13800000005");
        ((EditText) screen.findViewById(R.id.cy8)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.dka)).setText("123456");
        // Submitting sends the sign-up request; the reply is handled on the main looper, hence the
        // polling below.
        screen.findViewById(R.id.cfv).performClick();

        // Polls for up to 15 s for a CustomDialogNew, idling the looper each time. On timeout the
        // loop simply ends, and the cast or the isShowing call below then fails.
        long end = System.currentTimeMillis() + 15000;
        while (!(ShadowDialog.getLatestDialog() instanceof CustomDialogNew) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        CustomDialogNew dialog = (CustomDialogNew) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button confirms; after idling, the dialog must be closed and RegisterActivity
        // finishing with result code 101.
        dialog.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        assertEquals(101, shadowOf(screen).getResultCode());
    }
}
