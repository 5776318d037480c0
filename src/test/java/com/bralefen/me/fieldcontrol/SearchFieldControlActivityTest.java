/*
 * Tests SearchFieldControlActivity, opened through the same path a user takes: the settings row,
 * then the managers screen's add button. One test covers the search button's two roles. The label
 * reads search while the input holds any text, even spaces, and cancel when it is empty. A blank
 * keyword is refused with a toast, and the cancel label closes the screen. The other test makes
 * user 3000009 a manager and then removes them, with manages reading the server's record each
 * time. rowNamed finds the user's row by polling the list until it appears.
 */
package com.bralefen.me.fieldcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.SettingActivity;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Adding a room manager, from the managers screen's add button: a blank keyword is not searched; with nothing typed the button leaves;
 * a user found by name is made a manager, kept by the server, and taken off again.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFieldControlActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so a manager added in one test is not already present in the
        // next.
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void blankKeywordIsRefusedAndEmptyInputLeaves() throws InterruptedException {
        // the settings' room managers row, then the managers screen's add button
        SettingActivity settings = MeTab.settings();
        // Each hop reuses the intent the previous screen started, so the search screen gets the
        // same extras the managers screen would pass it.
        settings.findViewById(R.id.anm).performClick();
        FieldControlActivity managers = Robolectric.buildActivity(FieldControlActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        managers.findViewById(R.id.ann).performClick();
        Intent started = shadowOf(managers).getNextStartedActivity();
        assertEquals(SearchFieldControlActivity.class.getName(), started.getComponent().getClassName());
        SearchFieldControlActivity activity = Robolectric.buildActivity(SearchFieldControlActivity.class, started).setup().get();
        EditText input = activity.findViewById(R.id.aff);
        TextView button = activity.findViewById(R.id.t9);

        // Three spaces count as text for the button's label, which stays search; the search itself
        // is then refused.
        input.setText("   ");
        assertEquals(activity.getString(com.qihoo.qchatkit.R.string.search), button.getText().toString());
        button.performClick();
        // A blank keyword is not sent to the server; the click shows the c7w string as a toast.
        assertEquals(activity.getString(R.string.c7w), ShadowToast.getTextOfLatestToast());

        // An empty input switches the label to cancel, and that click finishes the screen.
        input.setText("");
        assertEquals(activity.getString(com.qihoo.qchatkit.R.string.cancel), button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFoundUserIsMadeAManagerAndTakenOff() throws InterruptedException {
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.anm).performClick();
        FieldControlActivity managers = Robolectric.buildActivity(FieldControlActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        managers.findViewById(R.id.ann).performClick();
        SearchFieldControlActivity activity = Robolectric.buildActivity(SearchFieldControlActivity.class,
                shadowOf(managers).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.aff)).setText("Mira");
        // The same t9 button runs the search now that the input holds a name.
        activity.findViewById(R.id.t9).performClick();
        ListView list = activity.findViewById(R.id.bv6);

        // the found user's add button
        rowNamed(list, "Mira").findViewById(R.id.e7).performClick();
        // The add request completes off the main looper; the loop waits up to 15 seconds for the
        // server's record for host 3001 to list 3000009.
        long end = System.currentTimeMillis() + 15000;
        while (!manages("3000009") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(manages("3000009"));

        // searched again, the row knows the manager and its button takes them off
        activity.findViewById(R.id.t9).performClick();
        // After the new search, the row may still show the previous label until the new result is
        // bound.
        TextView action = rowNamed(list, "Mira").findViewById(R.id.e7);
        end = System.currentTimeMillis() + 15000;
        // Each pass repopulates the list and looks the row up again, because the search can
        // replace the row views; a reference from an earlier pass could point at a stale view.
        while (!activity.getString(R.string.l3).contentEquals(action.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).populateItems();
            action = rowNamed(list, "Mira").findViewById(R.id.e7);
            Thread.sleep(10);
        }
        // Now labelled with the l3 string, the same button sends the removal request.
        action.performClick();
        end = System.currentTimeMillis() + 15000;
        // Waits for the opposite change: the server no longer lists 3000009 for 3001.
        while (manages("3000009") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(manages("3000009"));
    }

    /** Whether the server keeps uid as a field controller of the signed-in host 3001. */
    private boolean manages(String uid) {
        // Reads the record while holding the store's lock, as the other store readers in these
        // tests do.
        synchronized (server.store()) {
            // A host with no record has no managers, so null counts as false.
            JsonObject controls = server.store().find("fieldControls", "3001");
            // Managers are keys of the host's record, so has(uid) answers the question without
            // reading any value.
            return controls != null && controls.has(uid);
        }
    }

    /** The row of the list whose name reads name, once the server's page is in. */
    private static View rowNamed(ListView list, String name) throws InterruptedException {
        // Polls for up to 15 seconds. Each pass runs posted work, creates the list's child views,
        // then looks for a row by its eaw text.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.eaw);
                // Rows without an eaw view are skipped, so any other kind of row in the list does
                // not stop the search.
                if (text != null && name.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            Thread.sleep(10);
        }
        // Ends the test with a message naming the missing row, rather than returning null to the
        // caller.
        throw new AssertionError("no row named " + name);
    }
}
