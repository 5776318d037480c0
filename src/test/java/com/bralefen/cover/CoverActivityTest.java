package com.bralefen.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.MainActivity;
import com.bralefen.statistics.Statistics;
import com.bralefen.user.LoginActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.MD5Util;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // A new user: no agreement yet, whatever an earlier test in this JVM agreed to.
        PrivatePolicyManager.getInstance().reset();
    }

    /**
     * The start leaves process-wide state that a new process would not have: the statistics id
     * and the child mode that MainActivity set. Later tests in this JVM expect a fresh process.
     */
    @After
    public void tearDown() throws Exception {
        server.stop();
        Statistics.statisticsId = "";
        UserBean.needAuth = false;
        UserBean.tokenFail = false;
        Field mode = ChildModeDialogHelper.class.getDeclaredField("mode");
        mode.setAccessible(true);
        mode.set(null, null);
    }

    @Test
    public void newUserAgreesAndReachesMainScreenShowingServerLives() throws Exception {
        ActivityController<CoverActivity> coverController = start();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        Activity main = mainController.get();
        settle(3000);
        View root = main.getWindow().getDecorView();
        String title = server.store().find("lives", "1001").get("title").getAsString();
        // the home tab's lives are in once the server has answered
        until(() -> find(root, title) != null);
        assertNotNull(find(root, title));
        mainController.pause().stop().destroy();
        coverController.destroy();
    }

    /** A user who signed in earlier starts the app: its fast login signs them in by the kept token and keeps the profile answered. */
    @Test
    public void aStartWithAKeptSignInSignsInByToken() throws Exception {
        JsonObject account = signedInEarlier();
        String token = UserUtilsLite.getToken();
        account.addProperty("nickname", "Seven Up");  // renamed on another phone since
        start().destroy();
        until(() -> "Seven Up".equals(UserUtilsLite.getNickname()));
        assertEquals("Seven Up", UserUtilsLite.getNickname());
        assertEquals("3000777", UserUtilsLite.getUid());
        assertEquals(token, UserUtilsLite.getToken());
    }

    /** A kept token that names no account (the user signed in on another phone since) is refused with 1104: the app signs out. */
    @Test
    public void aStartWithATokenNoLongerHeldSignsOut() throws Exception {
        signedInEarlier().addProperty("token", "another-phone");
        start().destroy();
        until(() -> !UserUtilsLite.isLogin());
        assertFalse(UserUtilsLite.isLogin());
    }

    /** The password sign-in screen (as its starters open it) signs in a registered user, keeping their uid and token as the app does. */
    private JsonObject signedInEarlier() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000777");
        account.addProperty("nickname", "Seven");
        account.addProperty("password", MD5Util.md5("abc12345"));
        server.store().put("accounts", "+8613800000003", account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.c_e)).setText("13800000003");
        ((EditText) login.findViewById(R.id.cy8)).setText("abc12345");
        PrepareLiveActivityTest.tap(login.findViewById(R.id.c41));
        until(login::isFinishing);
        assertEquals("3000777", UserUtilsLite.getUid());
        return account;
    }

    /** The program's start: the cover, the privacy dialog's agree, the permissions it asks granted. */
    private static ActivityController<CoverActivity> start() throws Exception {
        ActivityController<CoverActivity> coverController = Robolectric.buildActivity(CoverActivity.class).setup();
        Activity cover = coverController.get();
        settle(1000);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        find(policy.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.base_privacy_agree)).performClick();
        settle(500);

        ShadowActivity.PermissionsRequest asked = shadowOf(cover).getLastRequestedPermission();
        shadowOf(cover.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        cover.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        settle(2000);
        return coverController;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(100);
        }
    }

    /** Runs the main looper for the given app time, letting the server's answers come in. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
