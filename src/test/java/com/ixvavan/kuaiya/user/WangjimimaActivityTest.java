package com.ixvavan.kuaiya.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.LoginActivity;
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

/** Forgotten password: a new one is set with the SMS code sent to the number, and only with it. */
@RunWith(RobolectricTestRunner.class)
public class WangjimimaActivityTest {

    private static final String MOBILE = "+8613800000006";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // Replies come off the main thread; a poster an earlier test left busy would hold them.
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

    private String stored(String field) {
        synchronized (server.store()) {
            JsonObject o = server.store().find("password".equals(field) ? "accounts" : "smsCodes", MOBILE);
            return o != null && o.has(field) ? o.get(field).getAsString() : null;
        }
    }

    /** The view as the user has it: shown, with a size to see and tap. */
    private static <V extends View> V shown(V v) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    @Test
    public void newPasswordIsSetOnlyWithTheCodeSent() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000666");
        account.addProperty("password", MD5Util.md5("oldpass12"));
        server.store().put("accounts", MOBILE, account);

        // the sign-in screen's "forgot password" opens it with the number typed there
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.c_e)).setText("13800000006");
        login.findViewById(R.id.asa).performClick();
        WangjimimaActivity screen = Robolectric.buildActivity(WangjimimaActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.ca4)).setText("newpass1");
        View submit = screen.findViewById(R.id.a1m);
        assertFalse(submit.isEnabled());
        shown(screen.findViewById(R.id.ct_)).performClick();
        // The server keeps the code before its reply reaches the screen; the code is typed only
        // once the screen has said it was sent, or that late reply's toast would come last.
        await(() -> ShadowToast.showedToast(screen.getString(R.string.c4a)));
        String code = stored("code");

        EditText codeInput = screen.findViewById(R.id.ct9);
        codeInput.setText("111111".equals(code) ? "222222" : "111111");
        submit.performClick();
        await(() -> ShadowToast.showedToast("wrong code"));
        assertEquals(MD5Util.md5("oldpass12"), stored("password"));

        codeInput.setText(code);
        shown(submit).performClick();
        await(screen::isFinishing);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.br9)));
        assertEquals(MD5Util.md5("newpass1"), stored("password"));
    }

    @Test
    public void getCodeStaysLockedWhenTheNumberIsEditedRightAfterATap() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000666");
        account.addProperty("password", MD5Util.md5("oldpass12"));
        server.store().put("accounts", MOBILE, account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.c_e)).setText("13800000006");
        login.findViewById(R.id.asa).performClick();
        WangjimimaActivity screen = Robolectric.buildActivity(WangjimimaActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        View getCode = shown(screen.findViewById(R.id.ct_));
        getCode.performClick();
        await(() -> ShadowToast.showedToast(screen.getString(R.string.c4a)));
        // corrected within the countdown's first second (the paused clock has not ticked)
        ((EditText) screen.findViewById(R.id.bpt)).setText("13800000007");
        assertFalse(getCode.isEnabled());
    }
}
