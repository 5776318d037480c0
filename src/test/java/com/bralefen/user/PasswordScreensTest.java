package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Setting the first password and changing it, for the signed-in account, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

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

    private void signedIn(String password) {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000909");
        account.addProperty("token", "token-909");
        if (password != null) {
            account.addProperty("password", MD5Util.md5(password));
        }
        server.store().put("accounts", MOBILE, account);
        PreferenceManagerLite.setString("uid", "3000909");
        UserUtilsLite.setToken("token-909");
    }

    private String storedPassword() {
        synchronized (server.store()) {
            JsonObject account = server.store().find("accounts", MOBILE);
            return account.has("password") ? account.get("password").getAsString() : null;
        }
    }

    @Test
    public void firstPasswordRefusesATooShortOneThenIsSet() throws Exception {
        signedIn(null);
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        EditText password = screen.findViewById(R.id.cy8);
        password.setText("abc");
        screen.findViewById(R.id.a80).performClick();
        assertEquals(screen.getString(R.string.c06), ShadowToast.getTextOfLatestToast());

        password.setText("abc12345");
        screen.findViewById(R.id.a80).performClick();
        await(() -> screen.getString(R.string.c_q).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MD5Util.md5("abc12345"), storedPassword());
        // No nickname yet: setting one comes next.
        assertEquals(SetNickNameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeNeedsMatchingNewPasswordsAndTheRightOldOne() throws Exception {
        signedIn("abc12345");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        EditText old = screen.findViewById(R.id.cy8);
        ((EditText) screen.findViewById(R.id.cfj)).setText("newpass1");
        EditText confirm = screen.findViewById(R.id.eq);
        old.setText("wrongpw1");
        confirm.setText("newpass2");
        screen.findViewById(R.id.a80).performClick();
        assertEquals(screen.getString(R.string.ckm), ShadowToast.getTextOfLatestToast());

        confirm.setText("newpass1");
        screen.findViewById(R.id.a80).performClick();
        await(() -> screen.getString(R.string.input_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MD5Util.md5("abc12345"), storedPassword());

        old.setText("abc12345");
        screen.findViewById(R.id.a80).performClick();
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.bfz), ShadowToast.getTextOfLatestToast());
        assertEquals(MD5Util.md5("newpass1"), storedPassword());
        assertNotEquals("token-909", UserUtilsLite.getToken());
    }

    @Test
    public void nicknameRefusesAnEmptyOneThenIsStored() throws Exception {
        signedIn("abc12345");
        SetNickNameActivity screen = Robolectric.buildActivity(SetNickNameActivity.class).setup().get();
        screen.findViewById(R.id.e3w).performClick();
        assertEquals(screen.getString(R.string.cnp), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.ag6)).setText("Nine");
        screen.findViewById(R.id.e3w).performClick();
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.cp3), ShadowToast.getTextOfLatestToast());
        assertEquals("Nine", UserUtilsLite.getNickname());
        synchronized (server.store()) {
            assertEquals("Nine", server.store().find("accounts", MOBILE).get("nickname").getAsString());
        }
    }
}
