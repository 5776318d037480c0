package com.bralefen.profile.me.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** My account, from the Me tab: the coin balance from the server; "Recharge" opens the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class NewAccountActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServersBalanceAndRechargeOpensPayment() throws InterruptedException {
        server.store().find("wallets", "3001").addProperty("balance_p", 520);
        // the signed-in user's Me tab, its account row
        Intent opened = MeTab.tap(R.id.b4b);
        assertEquals(NewAccountActivity.class.getName(), opened.getComponent().getClassName());
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class, opened).setup().get();
        TextView balance = activity.findViewById(R.id.cdp);
        long end = System.currentTimeMillis() + 15000;
        while (!"520".contentEquals(balance.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("520", balance.getText().toString());

        activity.findViewById(R.id.cmu).performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
