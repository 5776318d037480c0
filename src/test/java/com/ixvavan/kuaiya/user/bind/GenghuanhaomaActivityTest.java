/*
 * Covers the change-number screen in two flows. The first seeds an account with a bound number on
 * the StandInServer, signs in as that user, waits for the account-safety screen to show the
 * number, and follows its phone row to the change screen, started for a result. It checks that the
 * verify step starts NewSmsLoginActivity with type 2 and the bare number, and that an OK result
 * from it is passed back with the new number while the change screen closes. The second seeds the
 * sign-in history with another number and checks that the verify screen still prefills the number
 * being changed.
 */
package com.ixvavan.kuaiya.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.LoginUserRecordManager;
import com.bralefen.user.NewSmsLoginActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bind.AccoutSafeActivity;
import com.bralefen.user.views.ZpPhoneEditText;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Changing the bound number: the current number is shown, SMS verification follows, its result goes back. */
@RunWith(RobolectricTestRunner.class)
public class GenghuanhaomaActivityTest {

    @Test
    public void showsTheNumberAndHandsTheVerifiedResultBack() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        StandInServer server = StandInServer.start().useForApp();
        // The try/finally stops the server even when an assertion fails, since this class has no
        // tearDown.
        try {
            // the account screen of a user whose phone is bound; its phone row opens the change-number screen
            JsonObject account = new JsonObject();
            account.addProperty("uid", "3000732");
            account.addProperty("token", "token-732");
            account.addProperty("mobile", "+8613800000732");
            server.store().put("accounts", "+8613800000732", account);
            // The stored uid and token match the seeded account, so the safety screen's requests
            // are answered for this user.
            PreferenceManagerLite.setString("uid", "3000732");
            UserUtilsLite.setToken("token-732");
            AccoutSafeActivity safety = Robolectric.buildActivity(AccoutSafeActivity.class).setup().get();
            TextView phone = safety.findViewById(R.id.my);
            long end = System.currentTimeMillis() + 15000;
            // The safety screen shows the number without its country code, in groups of 3, 4 and 4
            // digits; the loop waits up to 15 seconds for that exact text, and the click below
            // runs either way.
            while (!"138 0000 0732".contentEquals(phone.getText()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            phone.performClick();
            // The phone row starts the change screen for a result, so the intent comes from the
            // for-result record.
            Intent intent = shadowOf(safety).getNextStartedActivityForResult().intent;
            assertEquals(GenghuanhaomaActivity.class.getName(), intent.getComponent().getClassName());
            GenghuanhaomaActivity screen = Robolectric.buildActivity(GenghuanhaomaActivity.class, intent).setup().get();
            // The change screen shows the same number as plain digits, with neither the country
            // code nor the grouping.
            assertEquals("13800000732", ((TextView) screen.findViewById(R.id.bpv)).getText().toString());

            screen.findViewById(R.id.rq).performClick();
            Intent verify = shadowOf(screen).getNextStartedActivity();
            assertEquals(NewSmsLoginActivity.class.getName(), verify.getComponent().getClassName());
            // 0 is only the fallback the read returns if the extra is missing, so a missing extra
            // fails this check too.
            assertEquals(2, verify.getIntExtra("type", 0));
            assertEquals("13800000732", verify.getStringExtra("mobile"));

            // The verify screen's reply is simulated: receiveResult hands the change screen
            // RESULT_OK and a new number as if verification had finished.
            Intent verified = new Intent().putExtra("mobile", "13900000007");
            shadowOf(screen).receiveResult(verify, Activity.RESULT_OK, verified);
            assertTrue(screen.isFinishing());
            // The new number comes back unchanged in the change screen's own result for the screen
            // that started it.
            assertEquals("13900000007", shadowOf(screen).getResultIntent().getStringExtra("mobile"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theVerifyScreenKeepsTheNumberToChangeOverTheLastSignedInOne() throws Exception {
        // No server is started in this test; its checks read only local views and the sign-in
        // history.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // an earlier SMS sign-in with another number is in the sign-in history
        LoginUserRecordManager.getInstance().saveRecord("+86", "13900000001", null);
        Intent change = new Intent(RuntimeEnvironment.getApplication(), GenghuanhaomaActivity.class).putExtra("mobile", "13800000732");
        GenghuanhaomaActivity screen = Robolectric.buildActivity(GenghuanhaomaActivity.class, change).setup().get();
        screen.findViewById(R.id.rq).performClick();
        // The verify screen is built from the intent the change screen actually started, so it
        // gets the real extras.
        NewSmsLoginActivity verify = Robolectric.buildActivity(NewSmsLoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView history = verify.findViewById(R.id.c_f);
        long end = System.currentTimeMillis() + 15000;
        // Waiting for at least one history row shows the saved record has loaded, so any prefill
        // from history has already run when the number field is checked.
        while (history.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(history.getAdapter().getItemCount() > 0);
        assertEquals("13800000732", ((ZpPhoneEditText) verify.findViewById(R.id.c_e)).getPhoneNumber());
    }
}
