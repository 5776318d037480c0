/*
 * Tests the account manager screen of AccountManagerActivity. Each test starts StandInServer and
 * routes the app's calls to it. It signs in a uid and builds the activity, then polls the main
 * looper until the list fills or the empty view shows. The row and server checks read bound
 * accounts from the server store's list for uid 3001. Because of that, the results after a click
 * are checked where the server keeps them, as well as on screen.
 */
package com.bralefen.me.accountswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.common.ViewEmpty;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The bound-account list, loaded from the server stand-in, leaves out the signed-in account; a row's menu turns its
 * message notices on, kept by the server, and unbinds it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Sets up the app environment before any activity is built; the test package name passed
        // here matches the one used for the R imports.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // A new server is started for each test, so any change a test makes to its store does not
        // carry over to the next test.
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        // Stops this test's server, so the next setUp can start a fresh one.
        server.stop();
    }

    /**
     * Signs in as uid and opens the manager screen, returning once the screen has settled into
     * either its list or its empty state.
     */
    private AccountManagerActivity open(String uid) throws InterruptedException {
        // The uid and token are set before the activity is built, so its first load asks the
        // server for this user's bound accounts.
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        AccountManagerActivity activity = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        // Polls for up to 15 seconds. If neither state appears in that time, the activity is still
        // returned and the caller's assertions decide the outcome.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever the server's reply posted to the main looper, so the list or the empty
            // view can update between polls.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(com.qihoo.qchatkit.R.id.rv);
            ViewEmpty empty = activity.findViewById(com.qihoo.qchatkit.R.id.empty_view);
            // Either result ends the wait: rows in the adapter, or the empty view made visible
            // when the list has none.
            if (list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE) {
                break;
            }
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void listsTheOtherBoundAccountsOrShowsTheEmptyState() throws InterruptedException {
        // Uid 3001 has one other bound account, so the list shows exactly one row.
        AccountManagerActivity activity = open("3001");
        RecyclerView list = activity.findViewById(com.qihoo.qchatkit.R.id.rv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = shownRow(list);
        assertEquals("Second account", ((TextView) row.findViewById(R.id.eb5)).getText().toString());
        assertEquals("ID: 88", ((TextView) row.findViewById(R.id.e14)).getText().toString());

        // A second screen is opened in the same test as uid 3009, which has no other bound
        // account, so the empty state shows instead of rows.
        AccountManagerActivity alone = open("3009");
        ViewEmpty empty = alone.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No other accounts are bound", empty.textView.getText().toString());
    }

    /** The list's first row as the screen shows it: laid out, with a size. */
    private static View shownRow(RecyclerView list) throws InterruptedException {
        // A child view exists before it is laid out; waiting for isShown and a positive height
        // means the row reads the way the screen would show it.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).isShown() && list.getChildAt(0).getHeight() > 0);
        // Turns a timed-out wait into a test failure here, rather than handing back a row that has
        // not been laid out.
        assertTrue(list.getChildAt(0).isShown() && list.getChildAt(0).getHeight() > 0);
        return list.getChildAt(0);
    }

    /** The bound account uid in the server's list for 3001, or null. */
    private com.google.gson.JsonObject boundOnServer(String uid) {
        // Walks the list while holding the store's lock, so the walk does not interleave with
        // other code that locks the same store object.
        synchronized (server.store()) {
            // Always reads the bound-accounts list under 3001, whatever uid the screen was opened
            // with.
            for (com.google.gson.JsonElement e : server.store().find("boundAccounts", "3001").getAsJsonArray("list")) {
                if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
            // Null means the uid is no longer in 3001's list, which is how an unbind shows up on
            // the server.
            return null;
        }
    }

    /**
     * Waits up to 15 seconds and never fails by itself; each caller asserts the same condition
     * again afterwards.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aRowsMenuTurnsItsNoticesOnAndUnbindsIt() throws InterruptedException {
        AccountManagerActivity activity = open("3001");
        RecyclerView list = activity.findViewById(com.qihoo.qchatkit.R.id.rv);
        // The row's b4m view opens a menu dialog, and the menu's notice item is then clicked in
        // the latest dialog.
        shownRow(list).findViewById(R.id.b4m).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.account_notice_me).performClick();
        // Waits until the server's record for 3002 has is_notice set to 1, because the request
        // completes off the main looper.
        await(() -> boundOnServer("3002").get("is_notice").getAsInt() == 1);
        assertEquals(1, boundOnServer("3002").get("is_notice").getAsInt());

        // Opens the same row's menu again and picks delete; the next line confirms it in the
        // CustomDialogNew that the delete item opens.
        shownRow(list).findViewById(R.id.b4m).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.account_delete_me).performClick();
        ((com.bralefen.dialog.CustomDialogNew) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
        ViewEmpty empty = activity.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        // Both results are awaited together: 3002 gone from the server list, and the screen
        // showing its empty state now that no row is left.
        await(() -> boundOnServer("3002") == null && empty.getVisibility() == View.VISIBLE);
        assertEquals(null, boundOnServer("3002"));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
