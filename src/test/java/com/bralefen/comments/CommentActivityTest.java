/*
 * Drives CommentActivity against the test server, signed in as uid 3001, and checks both what the
 * screen shows and what the server's replies and feeds tables hold afterwards. open starts the
 * screen on feed 7006 and waits until a comment row is laid out. send fills the input and taps the
 * send button, and reply looks a posted comment up on the server by its text. The tests count on
 * the replies table holding exactly one comment, 8001, by another user, before anything is posted.
 */
package com.bralefen.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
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

/** A feed's comments: they list, a comment and an answer to one are posted, an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // The uid preference and the token together make the app treat 3001 as signed in. The
        // server is expected to know that token.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 15 s, idling the main looper every 5 ms. There is no assertion on timeout,
     * so the caller's checks report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CommentActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("relateid", "7006").putExtra("replay_type", "text").putExtra("realauthoruid", "3000010");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // the list holds its pull header, the hidden section header and its footer before the comments come in
        waitFor(() -> row(activity) != null);
        return activity;
    }

    /** The list's shown row of a comment, or null. */
    private static View row(CommentActivity activity) {
        // A row counts only if it holds the comment view and is shown with a height. That skips
        // the list's header and footer rows and any row not laid out yet. The first such row is
        // the topmost comment.
        ListView list = activity.findViewById(R.id.buy);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.d4v) != null && row.isShown() && row.getHeight() > 0) {
                return row;
            }
        }
        return null;
    }

    private JsonObject reply(String content) {
        // Scans the whole table for an exact content match and returns the first matching object,
        // or null.
        for (Map.Entry<String, JsonElement> e : server.store().table("replies").entrySet()) {
            if (content.equals(e.getValue().getAsJsonObject().get("content").getAsString())) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private void send(CommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.a2z)).setText(text);
        activity.findViewById(R.id.a2t).performClick();
    }

    @Test
    public void aCommentIsPostedAndListed() throws Exception {
        CommentActivity activity = open();
        // The counter starts at "1", for the one comment already on the server.
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.ej3)).getText().toString());

        send(activity, "Lovely morning");
        // The counter reaching "2" marks the post as done. The server's record is then checked for
        // the feed id, the writer's uid and the feed's reply count.
        waitFor(() -> "2".contentEquals(((android.widget.TextView) activity.findViewById(R.id.ej3)).getText()));

        JsonObject posted = reply("Lovely morning");
        assertEquals("7006", posted.get("pid").getAsString());
        assertEquals("3001", posted.getAsJsonObject("user").get("uid").getAsString());
        assertEquals(2, server.store().find("feeds", "7006").getAsJsonObject("feed").get("replies").getAsInt());
    }

    @Test
    public void aTapOnSomeoneElsesCommentAnswersIt() throws Exception {
        CommentActivity activity = open();
        // The top row is comment 8001 by another user, so the tap makes the next post an answer
        // quoting it.
        PrepareLiveActivityTest.tap(row(activity));

        send(activity, "Thanks Mira");
        waitFor(() -> reply("Thanks Mira") != null);

        assertEquals("8001", reply("Thanks Mira").getAsJsonObject("quote").get("qid").getAsString());
    }

    @Test
    public void aTapOnACommentWithoutItsWriterAnswersNoOne() throws Exception {
        // Copies comment 8001 without its user and stores it as 8002, so the newest comment, shown
        // first, has no writer.
        JsonObject orphan = server.store().find("replies", "8001").deepCopy();
        orphan.remove("user");
        orphan.addProperty("rid", "8002");
        orphan.addProperty("content", "Who wrote this?");
        server.store().put("replies", "8002", orphan);
        CommentActivity activity = open();
        // the newest comment comes first
        PrepareLiveActivityTest.tap(row(activity));

        // With no writer to answer, the input's hint stays unset.
        assertNull(((EditText) activity.findViewById(R.id.a2z)).getHint());
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        CommentActivity activity = open();
        // Text of only spaces counts as empty. The screen refuses it with a toast and sends
        // nothing, so the table keeps its single comment.
        send(activity, "   ");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.ps), ShadowToast.getTextOfLatestToast());
        assertNull(reply("   "));
        assertEquals(1, server.store().table("replies").size());
    }
}
