package com.bralefen.profile.me.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * My account, from the Me tab: the coin balance from the server; "Recharge" opens the payment screen; the
 * balance, this month's award, the coupon count and the vouchers (on the Me tab, and by the user's badge) are the user's in the
 * server's store. The flow card row opens the flow card page.
 */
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

    @Test
    public void showsTheUsersBalanceAwardAndCouponsFromTheStore() throws InterruptedException {
        server.store().find("wallets", "3001").addProperty("balance", 1234);
        server.store().find("wallets", "3001").addProperty("voucher_balance", 7);
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        server.store().put("accounts", "+8613800003001", account);
        JsonObject award = new JsonObject();
        award.addProperty("bonus", 66);
        server.store().put("monthAwards", "3001", award);
        // of the user's coupons, one is used up now
        server.store().find("coupons", "3001").getAsJsonArray("list").get(1).getAsJsonObject().addProperty("couponStatus", "USED");
        Intent opened = MeTab.tap(R.id.b4b);
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class, opened).setup().get();
        TextView balance = activity.findViewById(R.id.cd5);
        TextView bonus = activity.findViewById(R.id.cad);
        TextView coupon = activity.findViewById(R.id.cdd);
        long end = System.currentTimeMillis() + 15000;
        while (!("1234".contentEquals(balance.getText()) && "66".contentEquals(bonus.getText())
                && "1张优惠券可用".contentEquals(coupon.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("1234", balance.getText().toString());
        assertEquals("66", bonus.getText().toString());
        assertEquals("1张优惠券可用", coupon.getText().toString());
        // the Me tab kept the voucher balance it loaded; a user with vouchers and no noble badge sees the icon, not the figure
        android.view.View voucher = activity.findViewById(R.id.cdn);
        end = System.currentTimeMillis() + 15000;
        while ((voucher.getVisibility() != android.view.View.GONE || com.bralefen.wallet.MyWalletCache.getVoucherBalance() != 7)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(7, com.bralefen.wallet.MyWalletCache.getVoucherBalance());
        assertEquals(android.view.View.GONE, voucher.getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.adp).getVisibility());
    }

    /* A phone's screen: on Robolectric's 320x470 one the flow card row lies below the page's fold. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theFlowCardRowOpensTheFlowCardPage() throws InterruptedException {
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class, MeTab.tap(R.id.b4b)).setup().get();
        PrepareLiveActivityTest.tap(activity.findViewById(R.id.cdj));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityH5Inner.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("URL"), started.getStringExtra("URL").contains("/static/flowcard/index.html"));
    }
}
