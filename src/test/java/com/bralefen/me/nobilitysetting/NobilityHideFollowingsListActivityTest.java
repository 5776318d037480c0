/*
 * Checks the followings privacy list end to end: each test opens it from the stealth settings
 * screen, signed in as user 3001, and waits for rows loaded from the server. The first test flips
 * one row's switch and checks both the row's bean and the server's follows record. The second
 * filters the list through the search bar, then uses the top bar's menu to hide every follow. The
 * `await` helper drives the paused main looper so server replies reach the UI, and
 * `hiddenOnServer` reads the result back from the server's store.
 */
package com.bralefen.me.nobilitysetting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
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

/**
 * Hide from followings: the user's follows from the server; a row's switch hides that follow from strangers; the search bar
 * finds follows by name; the bar's menu hides them all.
 */
@RunWith(RobolectricTestRunner.class)
public class NobilityHideFollowingsListActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's changes to its
     * store.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The image loader is initialised with the application before any activity in a test is
        // built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        // Signs the app in as user 3001; `hiddenOnServer` reads the follows record under this same
        // key.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 15 seconds, running the main looper's queued work each round so replies
     * posted to the main thread are handled. On timeout it simply returns, so each caller asserts
     * the condition itself afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Robolectric's main looper is paused, so posted callbacks only run when it is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Finds user 3001's follows record and returns that follow's `is_hide`. An unknown `fid`, or
     * an entry with no `is_hide`, gives false. For example, `{"uid":"4002","is_hide":true}` gives
     * true for "4002", and false for "4009".
     */
    private boolean hiddenOnServer(String fid) {
        for (JsonElement user : server.store().find("follows", "3001").getAsJsonArray("users")) {
            if (fid.equals(user.getAsJsonObject().get("uid").getAsString())) {
                return user.getAsJsonObject().has("is_hide") && user.getAsJsonObject().get("is_hide").getAsBoolean();
            }
        }
        return false;
    }

    @Test
    public void switchHidesTheFollowFromStrangers() throws InterruptedException {
        // the stealth settings' followings row opens it
        NobilityHideSettingActivity settings = Robolectric.buildActivity(NobilityHideSettingActivity.class).setup().get();
        // Clicking the followings row starts the list. Its intent is replayed into the built
        // activity so the list gets whatever extras the settings screen put in it.
        settings.findViewById(R.id.bnh).performClick();
        NobilityHideFollowingsListActivity activity = Robolectric.buildActivity(NobilityHideFollowingsListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.cel);
        // A one-slot array, because the lambda below cannot assign a local variable.
        View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.eaw);
                // `isShown` and a non-zero height skip recycled or not yet laid out children, so
                // only a row really showing "Night Owl" is taken.
                if (name != null && name.isShown() && list.getChildAt(i).getHeight() > 0 && "Night Owl".equals(name.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        View toggle = row[0].findViewById(R.id.cgg);
        // The switch's tag is the row's bean, so the test watches the same object the activity
        // updates.
        AuchorBean followed = (AuchorBean) toggle.getTag();
        assertFalse(followed.is_hide);

        toggle.performClick();
        await(() -> followed.is_hide);
        assertTrue(followed.is_hide);
        // The server check uses uid 4002, the follow this test expects behind "Night Owl".
        assertTrue(hiddenOnServer("4002"));
    }

    /** The names the list shows now, on rows laid out with a size. */
    private static java.util.List<String> names(ListView list) {
        // Only the children the ListView has attached are read, so names scrolled out of view are
        // not listed.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.eaw);
            if (name != null && name.isShown() && list.getChildAt(i).getHeight() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void searchFindsAFollowByNameAndHideAllHidesEveryFollow() throws InterruptedException {
        NobilityHideSettingActivity settings = Robolectric.buildActivity(NobilityHideSettingActivity.class).setup().get();
        settings.findViewById(R.id.bnh).performClick();
        NobilityHideFollowingsListActivity activity = Robolectric.buildActivity(NobilityHideFollowingsListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.cel);
        // Waits for the first page of follows before searching.
        await(() -> names(list).contains("Night Owl"));

        // the search bar, by a part of a name
        com.bralefen.search.SearchTopBar bar = activity.findViewById(R.id.de2);
        // A lowercase fragment, "quiet", is expected to find "Quiet Singer", so the search must
        // match part of a name regardless of case.
        bar.getKeywordEdit().setText("quiet");
        bar.getSearchButton().performClick();
        await(() -> names(list).contains("Quiet Singer") && !names(list).contains("Night Owl"));
        assertTrue(names(list).contains("Quiet Singer"));
        assertFalse(names(list).contains("Night Owl"));

        // the bar's menu: hide from all strangers
        ((com.bralefen.views.TopBarView) activity.findViewById(R.id.cek)).rightImage.performClick();
        // The right image opens a menu dialog; `b2g` is its hide-from-all entry, read from the
        // most recent dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.b2g).performClick();
        // Both follows held on the server, 4002 and 4003, must end up hidden.
        await(() -> hiddenOnServer("4002") && hiddenOnServer("4003"));
        assertTrue(hiddenOnServer("4002"));
        assertTrue(hiddenOnServer("4003"));
    }
}
