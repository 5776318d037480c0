/*
 * Tests NobilityGiftRankHiddenListActivity against the giftRanks record that StandInServer keeps
 * for signed-in user 3001. Two tests add rows to that record before the activity opens, so the
 * first load shows them. await idles the main looper until a condition holds. names reads only
 * rows that are shown and have a height. hiddenOnServer reads a row's is_hide straight from the
 * store, so each switch click is checked where the server keeps it. Each switch carries its row's
 * RankInfoBean as its tag, so the first test can watch the bean's is_hide change as well.
 */
package com.bralefen.me.nobilitysetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonElement;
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

/** Hide from gift rankings: the rankings the user is on, from the server; a row's switch takes the user off that one; the search bar finds an anchor's by name. */
@RunWith(RobolectricTestRunner.class)
public class NobilityGiftRankHiddenListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Sets up the image loader before the activity is built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 15 seconds and never fails by itself; the tests assert the outcome afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns the is_hide value stored for anchor's row in 3001's rank list, or -1 when no row has
     * that uid.
     */
    private int hiddenOnServer(String anchor) {
        for (JsonElement row : server.store().find("giftRanks", "3001").getAsJsonArray("rank")) {
            if (anchor.equals(row.getAsJsonObject().get("uid").getAsString())) {
                return row.getAsJsonObject().get("is_hide").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void switchTakesTheUserOffTheRanking() throws InterruptedException {
        // The list loads 3001's rankings from the server when the activity starts.
        NobilityGiftRankHiddenListActivity activity = Robolectric.buildActivity(NobilityGiftRankHiddenListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rank_list_view);
        // A lambda can only capture effectively final locals, so a one-element array holds the row
        // found inside it. If several rows match, the last one is kept.
        View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.user_name);
                // Only a shown row with a height counts, so the row found is one the screen has
                // actually laid out.
                if (name != null && name.isShown() && list.getChildAt(i).getHeight() > 0 && "Anchor A".equals(name.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        View toggle = row[0].findViewById(R.id.hide_toggle);
        // The switch's tag holds the RankInfoBean for its row; the test watches that same object
        // change after the click.
        RankInfoBean ranked = (RankInfoBean) toggle.getTag();
        assertEquals(0, ranked.is_hide);

        toggle.performClick();
        // is_hide on the bean turns to 1 only once the click's result has come back to the main
        // looper, so the server check below follows it.
        await(() -> ranked.is_hide == 1);
        assertEquals(1, ranked.is_hide);
        // 2001 is the uid of Anchor A's row in the server's list.
        assertEquals(1, hiddenOnServer("2001"));
    }

    @Test
    public void searchFindsTheRankingsOfAnAnchorByName() throws InterruptedException {
        // the user is on a second anchor's ranking too
        com.google.gson.JsonObject user = new com.google.gson.JsonObject();
        user.addProperty("uid", "2002");
        user.addProperty("nickname", "Star Lin");
        com.google.gson.JsonObject row = new com.google.gson.JsonObject();
        row.addProperty("uid", "2002");
        row.addProperty("score", 99);
        row.addProperty("is_hide", 0);
        row.add("user", user);
        // Appended to the stored rank array before the activity is built, so the first load
        // already lists Star Lin next to Anchor A.
        server.store().find("giftRanks", "3001").getAsJsonArray("rank").add(row);
        NobilityGiftRankHiddenListActivity activity = Robolectric.buildActivity(NobilityGiftRankHiddenListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rank_list_view);
        await(() -> names(list).contains("Anchor A") && names(list).contains("Star Lin"));

        com.bralefen.search.SearchTopBar bar = activity.findViewById(R.id.search_top_bar);
        // The keyword is lowercase while the name is "Star Lin"; the assertions expect the search
        // to match it regardless of case.
        bar.getKeywordEdit().setText("star");
        bar.getSearchButton().performClick();
        await(() -> names(list).contains("Star Lin") && !names(list).contains("Anchor A"));
        // The list is expected to hold only Star Lin, with Anchor A filtered out.
        assertEquals(java.util.Collections.singletonList("Star Lin"), names(list));
    }

    @Test
    public void switchOfARankingWithoutAUserLeavesTheOtherRowsAlone() throws InterruptedException {
        // the first ranking comes without its user
        com.google.gson.JsonObject bare = new com.google.gson.JsonObject();
        bare.addProperty("uid", "2009");
        bare.addProperty("score", 10);
        bare.addProperty("is_hide", 0);
        // The existing entry is edited in place: a new array gets the bare 2009 row first, then
        // the old rows, and replaces rank, so the bare ranking is listed first.
        com.google.gson.JsonObject entry = server.store().find("giftRanks", "3001");
        com.google.gson.JsonArray rank = new com.google.gson.JsonArray();
        rank.add(bare);
        rank.addAll(entry.getAsJsonArray("rank"));
        entry.add("rank", rank);
        NobilityGiftRankHiddenListActivity activity = Robolectric.buildActivity(NobilityGiftRankHiddenListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rank_list_view);
        // Two shown names mean both rankings, bare and Anchor A, are on screen.
        await(() -> names(list).size() == 2);

        // a search shows Anchor A in the first row, clearing it brings both rankings back
        com.bralefen.search.SearchTopBar bar = activity.findViewById(R.id.search_top_bar);
        bar.getKeywordEdit().setText("anchor");
        bar.getSearchButton().performClick();
        // The search narrows the list to Anchor A, which moves that ranking into the first row.
        await(() -> names(list).equals(java.util.Collections.singletonList("Anchor A")));
        // Clearing the keyword brings both rankings back, so the row views are reused for
        // different items.
        activity.findViewById(R.id.clear_key_iv).performClick();
        await(() -> names(list).size() == 2);

        // Each child is mapped to its adapter position and item, so only the switch of the row now
        // holding 2009 is clicked, wherever that row sits after the reuse.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            Object item = list.getItemAtPosition(list.getPositionForView(child));
            if (item instanceof RankInfoBean && "2009".equals(((RankInfoBean) item).uid)) {
                child.findViewById(R.id.hide_toggle).performClick();
            }
        }
        // A shorter, 3-second wait for a change that is not expected: if Anchor A's is_hide stays
        // 0, the loop runs until the time is up.
        long end = System.currentTimeMillis() + 3000;
        while (hiddenOnServer("2001") == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Clicking the 2009 switch must leave Anchor A's ranking as it was on the server.
        assertEquals(0, hiddenOnServer("2001"));
    }

    /** The names the list shows now, on rows laid out with a size. */
    private static java.util.List<String> names(ListView list) {
        // The list holds only rows that are shown with a positive height, in child order, so rows
        // not laid out yet don't count.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.user_name);
            if (name != null && name.isShown() && list.getChildAt(i).getHeight() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
