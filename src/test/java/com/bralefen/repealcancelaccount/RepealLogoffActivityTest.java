/*
 * Seeds the local server with an account, keyed by MOBILE, that carries a logoff flag. It opens
 * the activity with that number as rid together with the uid, then drives the buttons in order.
 * The first click comes with an empty code and must give a toast. A code request follows, and its
 * smsCodes entry on the server supplies the code to type. After the second cancel click, the main
 * looper is idled until the activity finishes, and the server's account must have lost the flag.
 */
package com.bralefen.repealcancelaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Cancelling an account's logoff: the masked number, a refused empty code, then the code the server
 * sent for the logoff cancels it and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RepealLogoffActivityTest {

    /**
     * Eleven digits, so the masked form is eight asterisks followed by 234.
     */
    private static final String MOBILE = "13800001234";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3005");
        account.addProperty("logoff", true);
        // Cancelling must remove the logoff property from the accounts entry keyed by the phone
        // number.
        server.store().put("accounts", MOBILE, account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSentCodeCancelsTheLogoff() throws InterruptedException {
        Intent intent = new Intent().putExtra("rid", MOBILE).putExtra("uid", "3005");
        RepealLogoffActivity activity = Robolectric.buildActivity(RepealLogoffActivity.class, intent).setup().get();
        // Masking keeps the length at 11: every digit except the last three becomes an asterisk.
        assertEquals("********234", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());

        // With the code field still empty, the click only shows a toast.
        activity.findViewById(R.id.btn_repeal_logoff).performClick();
        assertEquals("Enter the verification code", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_get_verification_code).performClick();
        long end = System.currentTimeMillis() + 15000;
        // The code is read from the server's store rather than the screen; the loop waits up to 15
        // seconds in 10 ms steps for the send request to arrive.
        while (server.store().find("smsCodes", MOBILE) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        JsonObject sent = server.store().find("smsCodes", MOBILE);
        assertNotNull(sent);
        ((EditText) activity.findViewById(R.id.et_verification_code)).setText(sent.get("code").getAsString());
        // The activity finishes only after the server reply is handled on the main looper, which
        // is why the loop idles it.
        activity.findViewById(R.id.btn_repeal_logoff).performClick();
        end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // The property is removed rather than set to false, so has() must return false.
        assertFalse(server.store().find("accounts", MOBILE).has("logoff"));
    }
}
