package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.profile.me.AccountBalanceActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The top-up screens over the server stand-in, signed in as user 3001 (balance 120, two packs). */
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

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void accountShowsBalanceAndPacksAndTheAgreementGatesPaying() throws Exception {
        // the balance page's charge entry opens the top-up screen
        AccountBalanceActivity balancePage = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        balancePage.findViewById(R.id.cmu).performClick();
        Intent started = shadowOf(balancePage).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        TextView balance = activity.findViewById(R.id.cmw);
        ChargePackView first = activity.findViewById(R.id.xf);
        idleUntil(() -> first.getPackItem() != null && balance.getText().toString().contains("120"));
        assertEquals("Balance: 120", balance.getText().toString());
        assertEquals("60 beans", first.getPackItem().pack_name);
        assertTrue(first.isChecked());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xh).getVisibility());

        // taking the agreement back turns every pack off
        activity.findViewById(R.id.cms).performClick();
        assertFalse(first.isEnabled());
    }

    @Test
    public void topUpSheetShowsThePacksAndCloses() throws Exception {
        // a page's half-screen top-up link, through the app's link dispatcher
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/half_purchase").start(RuntimeEnvironment.getApplication());
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Intent started = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(PaymentDialogActivity.class.getName(), started.getComponent().getClassName());
        PaymentDialogActivity activity = Robolectric.buildActivity(PaymentDialogActivity.class, started).setup().get();
        ChargePackView second = activity.findViewById(R.id.xg);
        idleUntil(() -> second.getPackItem() != null);
        assertEquals("300 beans", second.getPackItem().pack_name);

        activity.findViewById(R.id.d9x).performClick();
        assertTrue(activity.isFinishing());
    }
}
