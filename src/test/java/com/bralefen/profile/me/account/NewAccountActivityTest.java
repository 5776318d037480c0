package com.bralefen.profile.me.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.wallet.WalletManager;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My account: the stored coin balance shows at once; "Recharge" opens the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class NewAccountActivityTest {

    @Test
    public void showsTheStoredBalanceAndRechargeOpensPayment() {
        PreferenceManagerLite.setString("uid", "3001");
        WalletManager.setBalanceP("3001", 520);
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.cdp);
        assertEquals("520", balance.getText().toString());

        activity.findViewById(R.id.cmu).performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
