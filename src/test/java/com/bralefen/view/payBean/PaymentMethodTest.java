/*
 * Checks that initialize restores the payment state last saved with saveState rather than the
 * state set after it, and that reset brings back the plain beans state with voucher pay and
 * switching off.
 */
package com.bralefen.view.payBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.env.AppEnvLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    @Test
    public void chosenBalanceIsKeptAcrossStartsAndResetGoesBackToPlainBeans() {
        PaymentMethod.setPaymentUsed(true);
        PaymentMethod.setCurrentState(PaymentMethod.STATE_VOUCHER);
        PaymentMethod.saveState();
        // Changing the state after saveState does not change what initialize reads back.
        PaymentMethod.setCurrentState(PaymentMethod.STATE_BRALEFEN);

        PaymentMethod.initialize();
        assertEquals(PaymentMethod.STATE_VOUCHER, PaymentMethod.getBalanceType());
        assertTrue(PaymentMethod.isVoucherPay());
        assertTrue(PaymentMethod.canSwitchPayType());

        // After reset, the next initialize falls back to STATE_BRALEFEN.
        PaymentMethod.reset();
        PaymentMethod.initialize();
        assertEquals(PaymentMethod.STATE_BRALEFEN, PaymentMethod.getCurrentMethod());
        assertFalse(PaymentMethod.isVoucherPay());
        assertFalse(PaymentMethod.canSwitchPayType());
    }
}
