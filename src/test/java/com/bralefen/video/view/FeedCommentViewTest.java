/*
 * Builds a comment with one reply, a like count of 2 and a reply total of 5, shows it in a
 * FeedCommentView on a bare activity, then checks the shown names and counts, a like, and a report
 * stored by the server after a long press. The server starts before and stops after each test,
 * with user 3001 and a token set as the signed-in user.
 */
package com.bralefen.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.FeedCommentItem;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonElement;
import com.ixvavan.kuaiya.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/** A feed's comment, as the dynamic detail list shows it: its replies show, a like counts, a long press reports it. */
@RunWith(RobolectricTestRunner.class)
public class FeedCommentViewTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills in only uid and nickname, enough for the names the view shows.
     */
    private static AuchorBean user(String uid, String name) {
        AuchorBean bean = new AuchorBean();
        bean.uid = uid;
        bean.nickname = name;
        return bean;
    }

    @Test
    public void aCommentShowsItsRepliesAndALongPressReportsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedCommentItem reply = new FeedCommentItem();
        reply.setUser_first(user("3002", "Ann"));
        reply.setUser_second(user("3000010", "Mira"));
        reply.setContent("Same here");
        FeedCommentItem comment = new FeedCommentItem();
        comment.setComment_id("c-77");
        comment.setUser_first(user("3000010", "Mira"));
        comment.setContent("Lovely morning");
        comment.setFavorite(2);
        comment.setComments_second(List.of(reply));
        // Only one reply is attached yet the total is 5; the more-replies row shows the total, not
        // the number of attached replies.
        comment.setTotal(5);

        FeedCommentView view = new FeedCommentView(activity, 0, 0, false);
        activity.setContentView(view);
        // The app's own click handler is wired in, so the like and the report go through its path.
        view.setOnFeedCommentClickListener(new FeedCommentViewClickHandler(activity));
        view.updateView(activity, comment, "dynamic");

        assertEquals("Mira", ((TextView) view.findViewById(R.id.eb5)).getText().toString());
        LinearLayout replies = view.findViewById(R.id.c1n);
        // The reply row joins the replier's name, 回复 and the replied-to name, here cut to three
        // letters and "...", then "：" and the text.
        assertEquals("Ann 回复 Mir...：Same here", ((TextView) replies.getChildAt(0)).getText().toString());
        assertEquals("共5条回复 >", ((TextView) replies.findViewById(R.id.eha)).getText().toString());

        view.findViewById(R.id.bh6).performClick();
        // The like raises the shown count from 2 to 3 and marks the comment as liked.
        assertEquals("3", ((TextView) view.findViewById(R.id.e9h)).getText().toString());
        assertTrue(comment.getIsfavorite());

        // performLongClick returning true means the long press was handled and opened the menu
        // read next.
        assertTrue(view.findViewById(R.id.d96).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first menu item sends the report; the loop then waits up to 15 seconds for the
        // server to store it.
        shadowOf(menu).clickOnItem(0);
        long end = System.currentTimeMillis() + 15000;
        while (reports().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("c-77", reports().get(0).getAsJsonObject().get("comment_id").getAsString());
    }

    private List<JsonElement> reports() {
        List<JsonElement> found = new java.util.ArrayList<>();
        // Collects every stored entry of the reports table, which stays empty until the report
        // request reaches the server.
        server.store().table("reports").entrySet().forEach(e -> found.add(e.getValue()));
        return found;
    }
}
