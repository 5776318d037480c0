/*
 * Checks that the account screen's coupon row opens the coupon list, and that the list shows only
 * the coupon still unused on the server. setUp points the app at a freshly started StandInServer
 * and signs in as user 3001. The test edits the server's stored coupons before any screen loads
 * them. It then follows the started intent into the list activity and waits for the list to fill.
 */
package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.profile.me.account.NewAccountActivity;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The user's coupons, from the account screen's coupon row: those the server holds unused. */
@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        // This stop pairs with the start in setUp, so each test runs against the server started
        // for it.
        server.stop();
    }

    @Test
    public void listsTheUsersUnusedCoupons() throws InterruptedException {
        // of the user's two coupons, "3 yuan off" is used up
        server.store().find("coupons", "3001").getAsJsonArray("list").get(0).getAsJsonObject().addProperty("couponStatus", "USED");
        NewAccountActivity account = Robolectric.buildActivity(NewAccountActivity.class, MeTab.tap(R.id.b4b)).setup().get();
        account.findViewById(R.id.cdc).performClick();
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), opened.getComponent().getClassName());
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class, opened).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper runs replies posted back from the network, and the sleep gives
        // background work time. The 15-second limit keeps a list that never fills from hanging the
        // test; the assertion below then fails instead.
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates its rows only when it is laid out, so it is measured and laid out
        // at a phone-sized 1080 x 1920 before child 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("20 yuan off", ((TextView) list.getChildAt(0).findViewById(R.id.coupon_title)).getText().toString());
    }
}
