/*
 * Drives DynamicDetailActivity against the StandInServer's data and checks both the screen and
 * what the server stores. The first test opens dynamic 7006 through its link, then reads the count
 * and comment rows, and posts a blank comment and then a real one. The second test registers a new
 * account that has not liked dynamic 7003. It likes the dynamic and unlikes it, reopening the page
 * in between, and compares the footer with the server's praise count each time. text() and
 * openFooter() lay the list out before reading rows, because unlaid rows have no view holders.
 */
package com.bralefen.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.google.gson.JsonElement;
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

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A dynamic's detail link shows the dynamic and its comments; a comment posted heads them and counts. A like
 * marks the dynamic for its user alone and counts.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    /**
     * Replaced per test by setUp, so likes and comments from one test do not reach the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike the other tests' helper, this one does not assert at the end. It idles once more and
     * returns even after the 15000 ms timeout, so a condition that never holds shows up only in
     * the assertions that follow.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out again on each call, so rows added since the last read are bound before the
     * lookup. An id of 0 means the row's itemView is itself the TextView, as the count row at
     * position 1 is read.
     */
    private static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        TextView view = id == 0 ? (TextView) row.itemView : row.itemView.findViewById(id);
        return view.getText().toString();
    }

    @Test
    public void theDynamicAndItsCommentsShowAndAPostedCommentCounts() throws Exception {
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/trendsDetail?relateid=7006").start(RuntimeEnvironment.getApplication());
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class, link).setup().get();
        Intent page = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), page.getComponent().getClassName());
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, page).setup().get();
        RecyclerView list = ((DynamicDetailListWrapper) activity.findViewById(R.id.dynamic_detail_list)).getRecyclerView();
        // Four items mean the server's one comment for 7006 has loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 4); // the dynamic, the count, one comment, the footer

        // The count row shows the server's single comment.
        assertEquals("评论 1", text(list, 1, 0));
        assertEquals("Morning, Leo!", text(list, 2, R.id.e40));

        EditText input = activity.findViewById(R.id.dynamic_detail_input);
        // A whitespace-only comment must be refused with the R.string.ps toast; the list is not
        // waited on here.
        input.setText("  ");
        activity.findViewById(R.id.dynamic_detail_send).performClick();
        assertEquals(activity.getString(R.string.ps), ShadowToast.getTextOfLatestToast());

        input.setText("Lovely voice");
        activity.findViewById(R.id.dynamic_detail_send).performClick();
        // A fifth item means the posted comment has been added to the list.
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        // The count rises to 2, and the new comment takes position 2, ahead of the older one.
        assertEquals("评论 2", text(list, 1, 0));
        assertEquals("Lovely voice", text(list, 2, R.id.e40));
        // Scans every stored reply for the posted text; if none matches, posted stays null and the
        // assertion below fails.
        String posted = null;
        for (Map.Entry<String, JsonElement> r : server.store().table("replies").entrySet()) {
            if ("Lovely voice".equals(r.getValue().getAsJsonObject().get("content").getAsString())) {
                posted = r.getValue().getAsJsonObject().get("pid").getAsString();
            }
        }
        // The reply's pid must be 7006, the relateid of the opened dynamic.
        assertEquals("7006", posted);
    }

    /** The footer (like, comment) of the dynamic's row on its page, opened as a list row opens it. */
    private View[] openFooter(String relateId) throws InterruptedException {
        ActivityJumpUtils.toDynamicDetailActivity(RuntimeEnvironment.getApplication(), 3, relateId);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, page).setup().visible().get();
        RecyclerView list = ((DynamicDetailListWrapper) activity.findViewById(R.id.dynamic_detail_list)).getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        return new View[]{row.findViewById(R.id.linear_footer_praise), row.findViewById(R.id.linear_footer_comment)};
    }

    /**
     * Reads the server-side count from the feeds table entry for relateId, at feed.praises.
     */
    private int praises(String relateId) {
        return server.store().find("feeds", relateId).getAsJsonObject("feed").get("praises").getAsInt();
    }

    @Test
    public void aNewUsersLikeMarksAndCountsTheDynamicAndStaysOnReopening() throws Exception {
        // A fresh account, 3000771, is stored and the app is switched to it, so the like comes
        // from a user who has not liked 7003.
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000771");
        account.addProperty("token", "token-771");
        server.store().put("accounts", "+8613800000771", account);
        PreferenceManagerLite.setString("uid", "3000771");
        UserUtilsLite.setToken("token-771");

        View[] footer = openFooter("7003"); // liked by user 3001 alone, no comment yet
        TextView praise = (TextView) footer[0];
        // The non-zero height depends on the exact measure specs used in openFooter.
        assertTrue(praise.isShown() && praise.getHeight() > 0);
        assertFalse(praise.isSelected());
        assertEquals("1", praise.getText().toString());
        // With no comments, the comment footer shows its plain label rather than a number.
        assertEquals(praise.getResources().getString(R.string.linear_footer_comment), ((TextView) footer[1]).getText().toString());

        praise.performClick();
        // The server count going from 1 to 2 shows the tap reached the server, not just the view.
        waitFor(() -> praises("7003") == 2);
        assertTrue(praise.isSelected());
        assertEquals("2", praise.getText().toString());

        // Reopening builds a new screen from the server's data, so the selected state and the
        // count of 2 must come from there.
        TextView again = (TextView) openFooter("7003")[0];
        assertTrue(again.isSelected());
        assertEquals("2", again.getText().toString());

        again.performClick(); // the second tap takes the like back
        // The count returns to 1, leaving the earlier user's like in place.
        waitFor(() -> praises("7003") == 1);
        assertFalse(again.isSelected());
        assertEquals("1", again.getText().toString());
    }
}
