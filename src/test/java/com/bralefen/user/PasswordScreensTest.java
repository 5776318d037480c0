/*
 * Drives the password screens end to end against a StandInServer that is restarted for each test.
 * signedIn seeds an account in the server store and gives the app the matching uid and token.
 * tapPasswordRow walks from Settings to the account screen and taps its password row. The Intent
 * it returns decides which screen a test builds: SetPwdActivity when no password is stored,
 * ModifyPwdActivity when one is. await idles the main looper until a condition holds, and
 * storedPassword reads the server's copy under the store's lock so it can be compared with MD5
 * hashes.
 */
package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.SettingActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.bind.AccoutSafeActivity;
import com.bralefen.utils.MD5Util;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Setting the first password (then the nickname) and changing it (then signing in with it), from the signed-in account's account screen, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    /**
     * The key carries the +86 prefix, while sign-in types the bare 13800000009, so the test
     * expects the app to add the prefix before the lookup.
     */
    private static final String MOBILE = "+8613800000009";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws after 15 seconds, so a condition that never comes fails the test instead of hanging
     * it; the 10 ms sleep gives other threads time to answer.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A null password leaves the field out, which leads to the SetPwdActivity path. Otherwise the
     * MD5 hash is stored, the same form the assertions compare.
     */
    private void signedIn(String password) {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000909");
        account.addProperty("token", "token-909");
        account.addProperty("mobile", MOBILE);
        if (password != null) {
            account.addProperty("password", MD5Util.md5(password));
        }
        server.store().put("accounts", MOBILE, account);
        // Sets locally the same uid and token the seeded account holds, so the app acts as that
        // account.
        PreferenceManagerLite.setString("uid", "3000909");
        UserUtilsLite.setToken("token-909");
    }

    /** The account screen, from Settings once its profile load (/login/getUserInfo, the password flag) is in; its password row, shown once the bound phone is in, tapped: the screen it starts. */
    private static Intent tapPasswordRow() throws InterruptedException {
        SettingActivity settings = MeTab.settings();
        // Waits for the key to exist, not for a particular value, since haspass may be stored as
        // false.
        await(() -> PreferenceManagerLite.contains("haspass"));
        settings.findViewById(R.id.c6).performClick();
        AccoutSafeActivity account = Robolectric.buildActivity(AccoutSafeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        View row = account.findViewById(R.id.c_p);
        // the row is laid out from the start, but takes taps only once the bind list (with the phone) is in
        TextView phone = account.findViewById(R.id.my);
        // Both conditions are needed: the row must be shown and the phone field must be non-empty
        // before the click is taken.
        await(() -> row.isShown() && phone.length() > 0);
        row.performClick();
        // Returns the Intent without building it, so each test builds and asserts the class it
        // expects.
        return shadowOf(account).getNextStartedActivity();
    }

    private String storedPassword() {
        // Uses the same monitor as every other store read in these tests, since requests write to
        // the store while the test reads it.
        synchronized (server.store()) {
            JsonObject account = server.store().find("accounts", MOBILE);
            // Returns null when the account has no password field, which is how signedIn(null)
            // leaves it.
            return account.has("password") ? account.get("password").getAsString() : null;
        }
    }

    @Test
    public void firstPasswordRefusesATooShortOneThenIsSetAndTheNicknameAnEmptyOneThenIsStored() throws Exception {
        signedIn(null);
        Intent started = tapPasswordRow();
        assertEquals(SetPwdActivity.class.getName(), started.getComponent().getClassName());
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class, started).setup().get();
        EditText password = screen.findViewById(R.id.cy8);
        password.setText("abc");
        // "abc" is refused with c06. The toast is read without waiting, so this check happens on
        // the click itself.
        screen.findViewById(R.id.a80).performClick();
        assertEquals(screen.getString(R.string.c06), ShadowToast.getTextOfLatestToast());

        password.setText("abc12345");
        screen.findViewById(R.id.a80).performClick();
        // Waits for the c_q toast rather than for finishing, because the screen next starts
        // SetNickNameActivity.
        await(() -> screen.getString(R.string.c_q).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MD5Util.md5("abc12345"), storedPassword());
        // No nickname yet: setting one comes next.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetNickNameActivity.class.getName(), next.getComponent().getClassName());
        SetNickNameActivity nickname = Robolectric.buildActivity(SetNickNameActivity.class, next).setup().get();
        // Clicking e3w with the nickname field untouched gives the cnp toast at once. "Nine" then
        // has to reach both the local user and the server account.
        nickname.findViewById(R.id.e3w).performClick();
        assertEquals(nickname.getString(R.string.cnp), ShadowToast.getTextOfLatestToast());

        ((EditText) nickname.findViewById(R.id.ag6)).setText("Nine");
        nickname.findViewById(R.id.e3w).performClick();
        await(nickname::isFinishing);
        assertEquals(nickname.getString(R.string.cp3), ShadowToast.getTextOfLatestToast());
        assertEquals("Nine", UserUtilsLite.getNickname());
        synchronized (server.store()) {
            assertEquals("Nine", server.store().find("accounts", MOBILE).get("nickname").getAsString());
        }
    }

    @Test
    public void changeNeedsMatchingNewPasswordsAndTheRightOldOne() throws Exception {
        signedIn("abc12345");
        Intent started = tapPasswordRow();
        assertEquals(ModifyPwdActivity.class.getName(), started.getComponent().getClassName());
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class, started).setup().get();
        EditText old = screen.findViewById(R.id.cy8);
        ((EditText) screen.findViewById(R.id.cfj)).setText("newpass1");
        EditText confirm = screen.findViewById(R.id.eq);
        // Both the old password and the confirmation are wrong. The ckm toast is read at once, so
        // the new-password match is checked before the old password is ever sent.
        old.setText("wrongpw1");
        confirm.setText("newpass2");
        screen.findViewById(R.id.a80).performClick();
        assertEquals(screen.getString(R.string.ckm), ShadowToast.getTextOfLatestToast());

        confirm.setText("newpass1");
        screen.findViewById(R.id.a80).performClick();
        // With matching new passwords, the wrong old one reaches the server, which answers
        // input_password_error and leaves the stored hash unchanged.
        await(() -> screen.getString(R.string.input_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MD5Util.md5("abc12345"), storedPassword());

        old.setText("abc12345");
        screen.findViewById(R.id.a80).performClick();
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.bfz), ShadowToast.getTextOfLatestToast());
        assertEquals(MD5Util.md5("newpass1"), storedPassword());
        // A successful change replaces the local token, so token-909 no longer holds.
        assertNotEquals("token-909", UserUtilsLite.getToken());

        // signed out, the new password signs in
        UserHttpManager.getInstance().logout(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.c_e)).setText("13800000009");
        ((EditText) login.findViewById(R.id.cy8)).setText("newpass1");
        login.findViewById(R.id.c41).performClick();
        await(login::isFinishing);
        assertEquals("3000909", UserUtilsLite.getUid());
    }

    @Test
    public void aChangeAnsweredWhileTheAppIsInTheBackgroundStillEndsTheScreen() throws Exception {
        signedIn("abc12345");
        // Keeping the controller lets the test move the activity through pause and stop after the
        // click.
        ActivityController<ModifyPwdActivity> controller = Robolectric.buildActivity(ModifyPwdActivity.class, tapPasswordRow()).setup();
        ModifyPwdActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.cy8)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.cfj)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.eq)).setText("newpass1");
        screen.findViewById(R.id.a80).performClick();
        // the user leaves the app before the answer is in
        controller.pause().stop();
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.bfz), ShadowToast.getTextOfLatestToast());
    }
}
