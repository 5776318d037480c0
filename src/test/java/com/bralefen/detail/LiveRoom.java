/*
 * Shared helpers for tests of a live room's watch screen. feed and gameFeed build a LiveFeed,
 * either by hand or parsed from a home-tab JSON item. open hands that feed to
 * ActivityJumpUtils.jumpFocuse, takes the intent the call started and builds WatchesListActivity
 * from it. playView and until then drive the main looper until the room's PlayView is present, and
 * hasText searches a view tree for a text.
 */
package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.utils.ActivityJumpUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** A live room's watch screen, opened as a card of the main screen's feeds opens it (ActivityJumpUtils.jumpFocuse). */
public final class LiveRoom {

    /**
     * Only static helpers, so the class has no instances.
     */
    private LiveRoom() {
    }

    /** A live's card: its live id and anchor; with a party room id, the party room's card. */
    public static LiveFeed feed(String liveId, String anchorUid, String proomId) {
        LiveFeed feed = new LiveFeed();
        feed.relateid = liveId;
        feed.title = "Evening songs";
        feed.author = new AuchorBean();
        feed.author.uid = anchorUid;
        // A null party room id leaves the feed an ordinary live.
        if (proomId != null) {
            feed.publicroom = proomId;
            feed.isPRoom = true;
        }
        return feed;
    }

    /** A home-tab item of the stand-in's live 1001, marked a game live as the server marks one. */
    public static LiveFeed gameFeed() throws JSONException {
        JSONObject item = new JSONObject("{\"type\":1,\"relateid\":\"1001\","
                + "\"author\":{\"uid\":\"2001\",\"nickname\":\"Anchor A\"},"
                + "\"feed\":{\"relateid\":\"1001\",\"liveid\":\"1001\",\"title\":\"Evening songs\",\"sn\":\"stream_1001\","
                + "\"is_game\":\"Y\"},"
                + "\"relay\":{\"channel\":\"live_stream\",\"usign\":\"usign_1001\"}}");
        // Parsed the way server feed items are parsed. The "is_game" value of "Y" is expected to
        // make isGame true, and the assertion stops the caller early if it does not.
        LiveFeed feed = (LiveFeed) BaseFocusFeed.parseBaseFocusFeed(item);
        assertTrue(feed.isGame());
        return feed;
    }

    public static ActivityController<WatchesListActivity> open(LiveFeed feed) {
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        // jumpFocuse starts the activity on the application, so the shadow's next started intent
        // is the one to build. The class check fails if the jump chose another screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
    }

    /** The room's play view, once the screen has laid it out. */
    public static PlayView playView(WatchesListActivity activity) throws InterruptedException {
        // Only the direct children of this container are scanned. If more than one is a PlayView,
        // the last one is kept.
        ViewGroup root = activity.findViewById(R.id.b9m);
        PlayView[] found = new PlayView[1];
        until(() -> {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof PlayView) {
                    found[0] = (PlayView) root.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Polls for up to 15 s, idling the main looper every 10 ms, and fails the test if the
     * condition is still false at the end.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches a substring in any TextView of the tree, depth first, whether the view is shown or
     * not.
     */
    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
