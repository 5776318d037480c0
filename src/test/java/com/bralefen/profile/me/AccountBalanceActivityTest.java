/*
 * Runs AccountBalanceActivity against a fresh StandInServer, signed in as uid 3001. One test polls
 * until the balance view shows "120", then checks that the charge entry starts PaymentActivity.
 * The other checks that the flow card entry is laid out and starts a page whose URL extra contains
 * "/flowcard/".
 */
package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The balance page: the wallet's balance from the server; the charge entry opens the payment page. */
@RunWith(RobolectricTestRunner.class)
public class AccountBalanceActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, made the app's endpoint by useForApp before the sign-in values
        // are stored; tearDown stops it.
        server = StandInServer.start().useForApp();
        // The uid and token together identify the signed-in user whose wallet the server answers
        // with.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheBalanceAndOpensCharging() throws InterruptedException {
        AccountBalanceActivity activity = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.cd5);
        long end = System.currentTimeMillis() + 15000;
        // The balance arrives asynchronously, so the main looper is idled every 10 ms until the
        // text matches or 15 seconds pass; the assertion below reports a timeout.
        while (!"120".contentEquals(balance.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("120", balance.getText().toString());

        // The click starts the activity synchronously, so the shadow has it recorded without any
        // further idling.
        activity.findViewById(R.id.cmu).performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFlowCardEntryOpensItsPage() {
        AccountBalanceActivity activity = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        View flowCard = activity.findViewById(R.id.cdj);
        // Requiring a nonzero width and height means the entry was really laid out on screen, not
        // merely present in the view tree.
        assertTrue(flowCard.isShown() && flowCard.getWidth() > 0 && flowCard.getHeight() > 0);
        flowCard.performClick();
        // Reads the application's record of started activities, which also holds starts made
        // through a context other than the activity.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.getStringExtra("URL").contains("/flowcard/"));
    }
}
