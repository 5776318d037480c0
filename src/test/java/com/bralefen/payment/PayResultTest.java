package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Alipay answer the main screen and the payment screens decide on. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsStatusMemoAndResult() {
        PayResult result = new PayResult("resultStatus={9000};memo={paid};result={out_trade_no=\"42\"&sign={x}}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("paid", result.getMemo());
        assertEquals("out_trade_no=\"42\"&sign={x}", result.getResult());
    }

    @Test
    public void cancelledAndEmptyAnswers() {
        assertEquals("6001", new PayResult("resultStatus={6001};memo={};result={}").getResultStatus());
        assertEquals("", new PayResult("resultStatus={6001};memo={};result={}").getMemo());
        assertNull(new PayResult("").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
    }
}
