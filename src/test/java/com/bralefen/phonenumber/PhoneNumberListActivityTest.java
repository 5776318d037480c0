/*
 * Checks the region list screen: picking a row returns its region to the caller, and a region with
 * no English name still gets a letter heading. The first test starts no server of its own. The
 * second starts a StandInServer itself, adds a region to its countryCodes table before the screen
 * opens, and stops the server in a finally block.
 */
package com.bralefen.phonenumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/** The region list: tapping a region's name gives it back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberListActivityTest {

    @Test
    public void tappingARegionReturnsIt() throws InterruptedException {
        PhoneNumberListActivity activity = Robolectric.buildActivity(PhoneNumberListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.cp5);
        long end = System.currentTimeMillis() + 15000;
        // populateItems makes the shadowed ListView create its child rows, which it does not do by
        // itself under Robolectric. The loop waits for at least two rows so that row 1 exists.
        while (list.getChildCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).populateItems();
            Thread.sleep(10);
        }
        View row = list.getChildAt(1);
        TextView name = row.findViewById(R.id.cp0);
        // The code is read from the row before the tap, so it can be compared with what the result
        // carries.
        String code = ((TextView) row.findViewById(R.id.coz)).getText().toString();
        name.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PhoneNumberBean bean = shadow.getResultIntent().getParcelableExtra("bean");
        assertEquals(code, bean.codes);
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void aRegionWithoutAnEnglishNameIsListedUnderItsLetter() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            JsonObject japan = new JsonObject();
            japan.addProperty("zh", "\u65e5\u672c");
            japan.addProperty("short", "JP");
            japan.addProperty("code", "+81");
            // The added region has only a name under zh, a short code and a dialling code, with no
            // English name.
            server.store().table("countryCodes").getAsJsonArray("list").add(japan);
            PhoneNumberListActivity activity = Robolectric.buildActivity(PhoneNumberListActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.cp5);
            View row = null;
            long end = System.currentTimeMillis() + 15000;
            while (row == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(list).populateItems();
                // Rows are scanned on each pass because the list may fill over several idles, and
                // the added region's position is not fixed.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.cp0);
                    if (name != null && "\u65e5\u672c".equals(name.getText().toString())) {
                        row = list.getChildAt(i);
                    }
                }
                Thread.sleep(10);
            }
            TextView letter = row.findViewById(R.id.coy);
            assertEquals(View.VISIBLE, letter.getVisibility());
            assertEquals("R", letter.getText().toString());
        } finally {
            // The server is stopped in finally because this test, not setUp, started it, so a
            // failed assertion still stops it.
            server.stop();
        }
    }
}
