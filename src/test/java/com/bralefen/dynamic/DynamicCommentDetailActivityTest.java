/*
 * Checks that tapping a comment on a dynamic's detail page opens the comment detail screen showing
 * that comment's text. The test follows the app's own route: a trendsDetail link is started,
 * ActivityH5Dispatch turns it into a DynamicDetailActivity intent, and that screen loads dynamic
 * 7006 from the StandInServer started in setUp for user 3001. Robolectric only records started
 * intents, so each screen is built by hand from the intent its predecessor recorded. waitFor runs
 * main-thread work until the expected rows or text appear.
 */
package com.bralefen.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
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

/** A comment on a dynamic's detail page (DynamicDetailActivity) opens it with its replies, as the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommentDetailActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees the server's data as it
     * starts.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app environment, policy flag, permissions and sign-in are all set before any
        // Activity is built below.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
        // The stored uid and token make the screens send their requests as user 3001.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 5 ms between checks so server responses can be delivered.
     * After 15000 ms it stops polling, and the final assertTrue fails the test if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aCommentOfTheDetailPageOpensWithItsText() throws Exception {
        // the dynamic's link, as DynamicDetailActivityTest opens it
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/trendsDetail?relateid=7006").start(RuntimeEnvironment.getApplication());
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                shadowOf(dispatch).getNextStartedActivity()).setup().get();
        RecyclerView list = ((DynamicDetailListWrapper) detail.findViewById(R.id.dynamic_detail_list)).getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 4); // the dynamic, the count, one comment, the footer
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null; 5000 px of height fits all four
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        // Position 2 is the single comment row, after the dynamic at 0 and the count at 1.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.d96).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        // The target class is checked before the intent is used to build the screen, so a wrong
        // destination fails here.
        assertEquals(DynamicCommentDetailActivity.class.getName(), started.getComponent().getClassName());
        DynamicCommentDetailActivity comment = Robolectric.buildActivity(DynamicCommentDetailActivity.class, started).setup().get();
        TextView first = comment.findViewById(R.id.dynamic_comment_first);
        // This fails through waitFor's assertTrue if the comment's text never reaches the
        // first-comment view.
        waitFor(() -> first.getText().toString().contains("Morning, Leo!"));
    }
}
