/*
 * Drives an in-app share from start to finish under Robolectric. A search for "Mira" lists a
 * replay, and its more menu opens the share sheet. The sheet's grid cell at position 5 starts
 * ShareLoadingActivity, which finishes and starts ShareContactActivity. There, tapping Night Owl's
 * row and confirming in a dialog sends a private message. Robolectric records started activities
 * without launching them, so each one is built by hand from the intent its shadow recorded. The
 * server's store is seeded with the share text and then read back from privateMessages to check
 * the sent card.
 */
package com.bralefen.newimchat.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.SearchTopBar;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.BrowserViewsPager;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The in-app share of a search result: the share sheet's friends entry goes through the loading
 * screen (ShareLoadingActivity) to the friend list (ShareContactActivity), which sends the card.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareContactActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // Each test gets a server signed in as uid 3001 with token "token-3001"; tearDown stops
        // it.
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper every 5 ms until the condition holds or 15 s pass, then idles once
     * more so tasks posted by the last pass also run. It never asserts, so a timeout shows up as a
     * failure in the caller's next step.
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
     * A fixed 1080x4000 measure and layout gives the RecyclerView laid-out children, which
     * getChildAt needs below.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The view, as the user sees it: shown, with a size in its window. */
    private static View seen(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** The friend list's row that shows this name, as laid out in the screen's window. */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.a8p);
            // Only a row whose name is shown with a width counts, so hidden rows are skipped; null
            // lets waitFor keep polling.
            if (text != null && name.equals(text.getText().toString()) && text.isShown() && text.getWidth() > 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aSearchedReplaySharedToAFriendReachesTheFriendAsACard() throws Exception {
        // the full share sheet (with the in-app entries) is switched on; the server's replay share text
        PreferenceManagerLite.setBoolean("full_share_menu_enabled", true);
        // The template's {nickname} and {title} are expected to become "Mira" and "Last night's
        // show" in the card text checked at the end.
        JsonObject text = new JsonObject();
        text.addProperty("content", "{nickname}'s replay: {title}");
        server.store().put("shareTexts", "1", text);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTopBar topBar = search.findViewById(R.id.search_activity_top_bar);
        topBar.getKeywordEdit().setText("Mira");
        topBar.getSearchButton().performClick();
        ViewPager pager = search.findViewById(R.id.search_activity_pager);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0's fragment is taken from the adapter to reach its view, after idle has let the
        // pager settle.
        View all = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        RecyclerView feeds = all.findViewById(R.id.d19);
        waitFor(() -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() > 0);
        layOut(feeds);

        // Mira's replay: more, share, then the sheet's friends/groups entry (after the five channels)
        feeds.getChildAt(0).findViewById(R.id.linear_footer_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.feed_more_share).performClick();
        PopupWindow sheet = shadowOf(search.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        List<View> pages = ((BrowserViewsPager) sheet.getContentView().findViewById(com.bralefen.baseui.R.id.C4)).getPages();
        GridView grid = pages.get(0).findViewById(com.bralefen.baseui.R.id.Y0);
        // The sixth cell's view is made by the adapter and clicked directly, so this does not
        // depend on the grid being laid out.
        grid.getAdapter().getView(5, null, grid).performClick();

        Intent loading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareLoadingActivity.class.getName(), loading.getComponent().getClassName());
        ShareLoadingActivity loader = Robolectric.buildActivity(ShareLoadingActivity.class, loading).setup().get();
        // The loader finishes on its own once its work is done; the assertion reports a timeout
        // from waitFor.
        waitFor(loader::isFinishing);
        assertTrue(loader.isFinishing());

        // The friend list is started by the loader, so its intent is read from the loader's
        // shadow, not the application's.
        Intent contacts = shadowOf(loader).getNextStartedActivity();
        assertEquals(ShareContactActivity.class.getName(), contacts.getComponent().getClassName());
        ShareContactActivity picker = Robolectric.buildActivity(ShareContactActivity.class, contacts).setup().get();
        RecyclerView friends = picker.findViewById(R.id.c_0);
        // the friends are those the user follows who follow back: Night Owl
        waitFor(() -> rowNamed(friends, "Night Owl") != null);
        seen(rowNamed(friends, "Night Owl").findViewById(R.id.c7t)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        seen(ShadowDialog.getLatestDialog().findViewById(R.id.dft)).performClick();
        // The card is stored before the picker closes, so waiting on the table first keeps the
        // finishing check from racing it.
        waitFor(() -> server.store().table("privateMessages").size() > 0);

        // the sent card closes the friend list
        waitFor(picker::isFinishing);
        assertTrue(picker.isFinishing());
        JsonObject sent = null;
        // Keeps the table's last entry; with one card sent, that is the card.
        for (java.util.Map.Entry<String, JsonElement> e : server.store().table("privateMessages").entrySet()) {
            sent = e.getValue().getAsJsonObject();
        }
        assertEquals("3001", sent.get("sender").getAsString());
        assertEquals("4002", sent.get("receiver").getAsString());
        // The message content is a JSON string, and its url2 is a JSON string again, so the card
        // text needs two parses.
        JsonObject content = JsonParser.parseString(sent.get("content").getAsString()).getAsJsonObject();
        assertEquals(14, content.get("type").getAsInt());
        assertEquals("app://app.example/goto/trendsDetail?relateid=7002&from=appfriends&share=shareToAppFriends&where=others",
                content.get("url1").getAsString());
        JsonObject card = JsonParser.parseString(content.get("url2").getAsString()).getAsJsonObject();
        assertEquals("Mira's replay: Last night's show", card.get("text").getAsString());
    }
}
