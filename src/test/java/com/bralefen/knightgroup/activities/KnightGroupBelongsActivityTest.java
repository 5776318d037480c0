/*
 * Builds KnightGroupBelongsActivity for different signed-in users and reads the first text row of
 * its list. User 3001 sees a club summary row. User 3009 sees a join row whose tap starts
 * KnightGroupListActivity and finishes the page. The second test opens the page through start()
 * and waits for a dialog showing the first day. It checks the server's sign total, then opens the
 * page again and checks that no new dialog appeared and the total stayed at 1.
 */
package com.bralefen.knightgroup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;

import standin.server.StandInServer;

/** My knight group: a member sees the club; a user in none is sent on to the hall. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupBelongsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first direct child of the list that is a TextView, or null after 15000 ms. Each
     * pass idles the main looper so loaded data reaches the adapter. It then measures and lays the
     * list out at 1080 by 1920, because a RecyclerView creates its row views during layout.
     */
    private static TextView firstRow(KnightGroupBelongsActivity activity) throws InterruptedException {
        KnightGroupBaseRecyclerViewWrapper<?, ?> wrapper = activity.findViewById(R.id.S0);
        RecyclerView list = wrapper.getRecyclerView();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Measure spec 0 means UNSPECIFIED with size 0 on both axes. The layout call that
            // follows sets the real bounds.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only direct children are checked, so a row counts only when its root view is
                // itself a TextView.
                if (list.getChildAt(i) instanceof TextView) {
                    return (TextView) list.getChildAt(i);
                }
            }
            Thread.sleep(10);
        }
        // A null return makes the caller's getText throw, which is how a timeout fails.
        return null;
    }

    @Test
    public void memberSeesTheClubAndOthersAreSentToTheHall() throws InterruptedException {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // No intent is passed, so the activity is built with a default one.
        KnightGroupBelongsActivity member = Robolectric.buildActivity(KnightGroupBelongsActivity.class).setup().get();
        assertEquals("Night Riders Lv.3 12 members", firstRow(member).getText().toString());

        // The user is switched after the first page is fully built. The second page is built only
        // after the switch.
        PreferenceManagerLite.setString("uid", "3009");
        UserUtilsLite.setToken("token-3009");
        KnightGroupBelongsActivity none = Robolectric.buildActivity(KnightGroupBelongsActivity.class).setup().get();
        TextView row = firstRow(none);
        assertEquals("Join a knight group", row.getText().toString());
        // The tap must both start the hall and finish this page.
        row.performClick();
        assertEquals(KnightGroupListActivity.class.getName(),
                shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertTrue(none.isFinishing());
    }

    @Test
    public void aMemberSignsInOnTheClubPageOnceADay() throws InterruptedException {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // The intent start() records on the application is fetched and built into the page, so any
        // extras start() adds are kept.
        KnightGroupBelongsActivity.start(RuntimeEnvironment.getApplication());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        KnightGroupBelongsActivity page = Robolectric.buildActivity(KnightGroupBelongsActivity.class, opened).setup().get();
        // The return value is ignored. The call only waits until the page has loaded rows before
        // the dialog wait begins.
        firstRow(page);
        // not signed today: the page's sign dialog signs the member in
        long end = System.currentTimeMillis() + 15000;
        // Until the sign-in is answered, the latest dialog may be null or another dialog, so the
        // loop checks the dialog's text, not only its presence.
        while ((ShadowDialog.getLatestDialog() == null || !"Signed in: 1 day in all".equals(text(ShadowDialog.getLatestDialog())))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign.isShowing());
        assertEquals("Signed in: 1 day in all", text(sign));
        // The server's record for user 3001 must count exactly one sign-in, so the dialog reflects
        // a stored sign.
        assertEquals(1, server.store().find("knightSigns", "3001").get("total").getAsInt());

        // the page again the same day: signed already, no sign dialog
        KnightGroupBelongsActivity.start(RuntimeEnvironment.getApplication());
        KnightGroupBelongsActivity again = Robolectric.buildActivity(KnightGroupBelongsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("Night Riders Lv.3 12 members", firstRow(again).getText().toString());
        // getLatestDialog keeps returning the last dialog shown, so an identical object means the
        // second page opened no new one.
        assertEquals(sign, ShadowDialog.getLatestDialog());
        // Still 1, so the second visit did not sign again.
        assertEquals(1, server.store().find("knightSigns", "3001").get("total").getAsInt());
    }

    /** The first text the dialog shows. */
    private static String text(Dialog dialog) {
        // Breadth-first search from the window's decor view. A TextView nearer the root wins over
        // a deeper one, and the method returns null if the dialog holds no TextView.
        View v = dialog.getWindow().getDecorView();
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(v);
        while (!views.isEmpty()) {
            View next = views.poll();
            if (next instanceof TextView) {
                return ((TextView) next).getText().toString();
            }
            // Children are queued in index order, so among TextViews at the same depth the lower
            // index comes first.
            if (next instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) next).getChildCount(); i++) {
                    views.add(((ViewGroup) next).getChildAt(i));
                }
            }
        }
        return null;
    }
}
