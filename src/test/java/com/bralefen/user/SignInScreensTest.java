/*
 * Exercises registration, password sign-in, SMS-code sign-in, third-party sign-in and one-tap
 * sign-in against a StandInServer restarted for each test. Screens are started the way the app
 * starts them, and each next activity is built from the Intent the previous one fired. The test
 * instance subscribes to the app's EventBus in setUp and unsubscribes in tearDown, so type 2
 * UserBean events raised by logout land in signedOut. sentCode waits for the server's smsCodes row
 * and returns its code. otherThan builds a six-digit value that always differs from that code.
 * await idles the main looper until a condition holds, or fails after 15 seconds.
 */
package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.views.VerificationCodeInputView;
import com.bralefen.utils.MD5Util;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.time.Duration;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Signing up, in and out through the app's own sign-in screens and the server stand-in; the SMS sign-in screen's words in each mode. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {

    private StandInServer server;
    /**
     * Only type 2 events are kept; the registration test expects exactly one after one logout.
     */
    private final CopyOnWriteArrayList<UserBean> signedOut = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onUserEvent(UserBean bean) {
        if (bean.type == 2) {
            signedOut.add(bean);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The image loader and router are set up before any activity in these tests is built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ARouter.init(RuntimeEnvironment.getApplication());
        server = StandInServer.start().useForApp();
        // Unregistering in tearDown keeps the instances of earlier tests from collecting events
        // raised in later ones.
        EventBusManager.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        EventBusManager.getInstance().getEventBus().unregister(this);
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

    /**
     * Waits for both the row and its code field, then reads the row again under the lock. The
     * mobile must carry the +86 prefix the server stores it under.
     */
    private String sentCode(String mobile) throws InterruptedException {
        await(() -> {
            synchronized (server.store()) {
                JsonObject sent = server.store().find("smsCodes", mobile);
                return sent != null && sent.has("code");
            }
        });
        synchronized (server.store()) {
            return server.store().find("smsCodes", mobile).get("code").getAsString();
        }
    }

    /** The sign-in screen, as the main screen opens it when a signed-out user taps its publish tab. */
    private static LoginAndRegisterActivity openSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper by one second so delayed posts from MainActivity's start run
        // before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(MainTabView.TAB_PUBLISH).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginAndRegisterActivity.class, started).setup().get();
    }

    /** The SMS sign-in screen, from the sign-in screen's "another number" link (a number signed in here before). */
    private static NewSmsLoginActivity openSmsSignIn() {
        // Set before the sign-in screen is built, so the screen reads it when it is created.
        PreferenceManagerLite.setString("login_data_security_phone", "13800000008");
        LoginAndRegisterActivity signIn = openSignIn();
        signIn.findViewById(R.id.cli).performClick();
        Intent started = shadowOf(signIn).getNextStartedActivity();
        assertEquals(NewSmsLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NewSmsLoginActivity.class, started).setup().get();
    }

    /** The SMS sign-in screen's title, its submit button and its switch to the other mode read these words. */
    private static void assertWords(NewSmsLoginActivity screen, String title, String submit, String other) {
        // Reads dx0, dkd and c_h in that order, which matches the title, submit and other
        // arguments.
        assertEquals(title, ((TextView) screen.findViewById(R.id.dx0)).getText().toString());
        assertEquals(submit, ((TextView) screen.findViewById(R.id.dkd)).getText().toString());
        assertEquals(other, ((TextView) screen.findViewById(R.id.c_h)).getText().toString());
    }

    private static String otherThan(String code) {
        // If the server's code is 111111, 222222 is used; any other code gets 111111, so the
        // result never equals the code.
        return "111111".equals(code) ? "222222" : "111111";
    }

    @Test
    public void signUpRefusesAnEmptyOrWrongCodeThenSignsInAndOut() throws Exception {
        // the sign-in screen's register link (it opens as its starters open it, with no extras)
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.aya).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.c_e)).setText("13800000002");
        ((EditText) screen.findViewById(R.id.cy8)).setText("abc12345");
        View submit = screen.findViewById(R.id.cfv);
        // With the number and password typed but no code, cfv stays disabled.
        assertFalse(submit.isEnabled());

        screen.findViewById(R.id.dkc).performClick();
        // dkc asks for a code, and the ccw toast marks the answer. sentCode then reads the code
        // from the server.
        await(() -> screen.getString(R.string.ccw).equals(ShadowToast.getTextOfLatestToast()));
        String code = sentCode("+8613800000002");
        EditText codeInput = screen.findViewById(R.id.dka);
        codeInput.setText(otherThan(code));
        submit.performClick();
        // A wrong code leaves the screen open and the user signed out.
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(UserUtilsLite.isLogin());

        codeInput.setText(code);
        submit.performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(UserUtilsLite.isLogin());
        synchronized (server.store()) {
            JsonObject account = server.store().find("accounts", "+8613800000002");
            // The uid the app keeps must be the one the server gave the new account, and the
            // password must be stored as its MD5 hash.
            assertEquals(account.get("uid").getAsString(), UserUtilsLite.getUid());
            assertEquals(MD5Util.md5("abc12345"), account.get("password").getAsString());
        }

        UserHttpManager.getInstance().logout(0);
        assertFalse(UserUtilsLite.isLogin());
        // One logout raises exactly one type 2 event.
        assertEquals(1, signedOut.size());
    }

    @Test
    public void passwordSignInRefusesAShortPasswordAndTheSmsCodeSignInAWrongCode() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000777");
        account.addProperty("nickname", "Seven");
        account.addProperty("mobile", "+8613800000003");
        account.addProperty("password", MD5Util.md5String("abc12345"));
        server.store().put("accounts", "+8613800000003", account);

        NewSmsLoginActivity login = openSmsSignIn();
        // The screen opens in SMS mode. Clicking c_h swaps the title, submit and switch texts into
        // password mode, where the top bar's right button reads Forgot password.
        assertWords(login, "Log in with SMS code", "Get code", "Log in with password");
        login.findViewById(R.id.c_h).performClick();
        assertWords(login, "Log in with password", "Log in", "Log in with SMS code");
        assertEquals("Forgot password", ((TextView) login.findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn)).getText().toString());
        ((EditText) login.findViewById(R.id.c_e)).setText("13800000003");
        EditText password = login.findViewById(R.id.cy8);
        View submit = login.findViewById(R.id.dkd);
        assertFalse(submit.isEnabled());
        password.setText("abc");
        submit.performClick();
        // The short password is refused with c06, and the toast is checked without waiting.
        assertEquals(login.getString(R.string.c06), ShadowToast.getTextOfLatestToast());
        password.setText("abc12345");
        submit.performClick();
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("3000777", UserUtilsLite.getUid());
        // Signing out first means the SMS flow starts from a signed-out state.
        UserHttpManager.getInstance().logout(0);

        // SMS mode: asking for a code opens the code screen, which signs in only with the code sent.
        NewSmsLoginActivity sms = openSmsSignIn();
        ((EditText) sms.findViewById(R.id.c_e)).setText("13800000003");
        // In SMS mode dkd asks for a code. The code screen's Intent can arrive after the click
        // returns, hence the wait on peekNextStartedActivity.
        sms.findViewById(R.id.dkd).performClick();
        String code = sentCode("+8613800000003");
        await(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(ReceiveSmsCodeActivity.class.getName(), next.getComponent().getClassName());
        ReceiveSmsCodeActivity codeScreen = Robolectric.buildActivity(ReceiveSmsCodeActivity.class, next).setup().get();
        VerificationCodeInputView boxes = codeScreen.findViewById(R.id.dkb);
        // The child at index CODE_LENGTH is the EditText that receives typing. Filling it triggers
        // the check with no button press.
        EditText typed = (EditText) boxes.getChildAt(VerificationCodeInputView.CODE_LENGTH);
        typed.setText(otherThan(code));
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserUtilsLite.isLogin());
        typed.setText(code);
        // The correct code then signs in as 3000777.
        await(UserUtilsLite::isLogin);
        assertEquals("3000777", UserUtilsLite.getUid());
    }

    @Test
    public void loginScreenRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000888");
        account.addProperty("password", MD5Util.md5("abc12345"));
        // The account is keyed by +8613800000010, while the screen is given the bare number.
        server.store().put("accounts", "+8613800000010", account);

        // as its starters open it, with no extras: the number is typed
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.c_e)).setText("13800000010");
        EditText password = screen.findViewById(R.id.cy8);
        // abc12346 passes the length check, so this refusal comes back from the server as
        // input_password_error.
        password.setText("abc12346");
        screen.findViewById(R.id.c41).performClick();
        await(() -> screen.getString(R.string.input_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserUtilsLite.isLogin());
        password.setText("abc12345");
        screen.findViewById(R.id.c41).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("3000888", UserUtilsLite.getUid());
    }

    @Test
    public void thirdPartyAndOneTapSignInAnswerNotSignedIn() throws Exception {
        // The remote one-tap switch is on and a number was signed in on this phone before.
        PreferenceManagerLite.setBoolean("one_key_login_enabled", true);
        PreferenceManagerLite.setString("login_data_security_phone", "13800000008");
        LoginAndRegisterActivity screen = openSignIn();
        // dgm is tapped first, then ayd, ayc and ay_, idling after each so any posted answer runs.
        // None of them signs in or closes the screen.
        screen.findViewById(R.id.dgm).performClick();
        for (int id : new int[]{R.id.ayd, R.id.ayc, R.id.ay_}) {
            screen.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(UserUtilsLite.isLogin());
        assertFalse(screen.isFinishing());

        // Tapping oe shows the expected toast when the number cannot be fetched.
        screen.findViewById(R.id.oe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号获取失败，请手机验证码登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Skips the other Intents started. If NewSmsLoginActivity was never started, next ends
        // null, which assertNotNull catches.
        while (next != null && !NewSmsLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(next);
        assertFalse(UserUtilsLite.isLogin());
    }
}
