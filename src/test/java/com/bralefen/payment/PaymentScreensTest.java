/*
 * Drives the top-up screens end to end: the balance page's charge entry opening the full screen, a
 * link opening the half-screen sheet, and orders placed with a coupon. Each test gets a freshly
 * started StandInServer and user 3001 from setUp. Screens are built from the intents the previous
 * screen started. idleUntil then waits for the server's replies to land, and shown checks that a
 * view is really visible before it is tapped. Finally the server's stored tables are read to see
 * what an order sent.
 */
package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.profile.me.AccountBalanceActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The top-up screens over the server stand-in, signed in as user 3001 (balance 120, two packs, two coupons). */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper every 10 ms until done holds or 15 seconds pass. It returns quietly on
     * timeout, so each caller follows it with assertions that then fail.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The view as the user has it: shown, with a size to see and tap. */
    private static <V extends View> V shown(V v) {
        // Idling first lets pending layout run, so width and height reflect the current state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    @Test
    public void accountShowsBalanceAndPacksAndTheAgreementGatesPaying() throws Exception {
        // the balance page's charge entry opens the top-up screen
        AccountBalanceActivity balancePage = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        balancePage.findViewById(R.id.cmu).performClick();
        Intent started = shadowOf(balancePage).getNextStartedActivity();
        // The charge entry must start PaymentActivity. The screen is built from that very intent,
        // so its extras are the ones the balance page sent.
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        TextView balance = activity.findViewById(R.id.cmw);
        ChargePackView first = activity.findViewById(R.id.xf);
        // The pack data and the balance text are awaited together, so the assertions below see
        // both loaded.
        idleUntil(() -> first.getPackItem() != null && balance.getText().toString().contains("120"));
        assertEquals("Balance: 120", balance.getText().toString());
        assertEquals("60 beans", ((TextView) first.getChildAt(0)).getText().toString());
        shown(first);
        assertTrue(first.isChecked());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xh).getVisibility());

        // taking the agreement back turns every pack off
        shown(activity.findViewById(R.id.cms)).performClick();
        assertFalse(first.isEnabled());
    }

    @Test
    public void topUpSheetShowsThePacksAndCloses() throws Exception {
        // a page's half-screen top-up link, through the app's link dispatcher
        PrivatePolicyManager.setAgreed(true);
        // These are set before the link is started, so the dispatcher runs with the policy already
        // agreed and the permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/half_purchase").start(RuntimeEnvironment.getApplication());
        // The link is started from the application context. Its intent is captured and built into
        // the dispatcher, whose own next started intent must be the sheet.
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Intent started = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(PaymentDialogActivity.class.getName(), started.getComponent().getClassName());
        PaymentDialogActivity activity = Robolectric.buildActivity(PaymentDialogActivity.class, started).setup().get();
        ChargePackView second = activity.findViewById(R.id.xg);
        // The second pack is awaited because its data arrives from the server after setup.
        idleUntil(() -> second.getPackItem() != null);
        assertEquals("300 beans", ((TextView) second.getChildAt(0)).getText().toString());
        shown(second);
        shown(((ViewGroup) activity.findViewById(R.id.xt)).getChildAt(0));
        shown(activity.findViewById(R.id.cmu));
        // "More ways" opens the other ways to get beans
        shown(activity.findViewById(R.id.cas)).performClick();
        shown(activity.findViewById(R.id.bmq));

        shown(activity.findViewById(R.id.d9x)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPackOrderTakesTheBestCouponAndStaysUnpaid() throws Exception {
        AccountBalanceActivity balancePage = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        balancePage.findViewById(R.id.cmu).performClick();
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(balancePage).getNextStartedActivity()).setup().get();
        TextView pay = activity.findViewById(R.id.ehd);
        View banner = activity.findViewById(R.id.cmt);
        // the first pack (6 yuan) is checked; of the user's coupons only "3 yuan off" reaches it
        idleUntil(() -> pay.getText().toString().equals("Pay: ¥3") && "Top-up week".equals(String.valueOf(banner.getContentDescription())));
        // 6 yuan less the 3 yuan coupon gives the "Pay: ¥3" awaited above. The coupon row names
        // the coupon chosen, and the beans shown are the first pack's 60.
        assertEquals("3 yuan off", ((TextView) activity.findViewById(R.id.e4c)).getText().toString());
        assertEquals("Get: 60 beans", ((TextView) activity.findViewById(R.id.ehb)).getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // the coupon row lists the user's unused coupons
        shown(activity.findViewById(R.id.d89)).performClick();
        // Idling lets the fragment transaction from the click commit, so the dialog fragment can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("CouponListDialogFragment");
        RecyclerView coupons = list.getView().findViewById(R.id.recycler_view);
        // The list holds both unused coupons, even though only one of them applies to the checked
        // pack.
        idleUntil(() -> coupons.getAdapter().getItemCount() == 2);
        assertEquals(2, coupons.getAdapter().getItemCount());
        ((androidx.fragment.app.DialogFragment) list).dismiss();

        // paying with WeChat makes an order at the pack's price less the coupon, and it stays unpaid
        shown(((ViewGroup) activity.findViewById(R.id.xt)).getChildAt(0)).performClick();
        shown(activity.findViewById(R.id.cmu)).performClick();
        // The order and the toast are awaited together. The table read below takes its first entry
        // as the only order.
        idleUntil(() -> server.store().table("chargeOrders").size() > 0 && ShadowToast.getLatestToast() != null);
        JsonObject order = server.store().table("chargeOrders").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("3001", order.get("uid").getAsString());
        assertEquals("1", order.get("pack_id").getAsString());
        assertEquals("cp-3off", order.get("coupon_code").getAsString());
        // pay_rmb carries the 3.0 left after the coupon, not the pack's 6.
        assertEquals(3.0, order.get("pay_rmb").getAsDouble(), 0.001);
        assertEquals("67", order.get("pay_channel").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        // WeChat is not on this device, so nothing is paid: the coupon stays unused
        assertEquals(activity.getString(R.string.c3x), ShadowToast.getTextOfLatestToast());
        assertEquals("NORMAL", server.store().find("coupons", "3001").getAsJsonArray("list").get(0)
                .getAsJsonObject().get("couponStatus").getAsString());
    }

    @Test
    public void anOrderWithACouponUsedUpMeanwhileIsRefused() throws Exception {
        AccountBalanceActivity balancePage = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        balancePage.findViewById(R.id.cmu).performClick();
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(balancePage).getNextStartedActivity()).setup().get();
        TextView coupon = activity.findViewById(R.id.e4c);
        // Waiting for the coupon name means the screen has chosen that coupon before the server's
        // copy changes.
        idleUntil(() -> "3 yuan off".contentEquals(coupon.getText()));

        // the coupon is used on another device before this order goes
        server.store().find("coupons", "3001").getAsJsonArray("list").get(0).getAsJsonObject().addProperty("couponStatus", "USED");
        ((ViewGroup) activity.findViewById(R.id.xt)).getChildAt(0).performClick();
        // Pay is tapped while the screen still holds a coupon that the server now has as used, so
        // only the server can see the change.
        activity.findViewById(R.id.cmu).performClick();
        // Only the toast is awaited, since a refused order leaves nothing in the table to wait
        // for.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This coupon can no longer be used on this order", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().table("chargeOrders").size());
    }
}
