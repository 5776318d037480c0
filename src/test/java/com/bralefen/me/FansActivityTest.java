/*
 * Checks the fans and follows lists against a local server that holds account 3001 and its follow
 * data. Each list is opened through the intent a tap on the Me tab header's count starts.
 * openFromMeTab checks that intent, and rowNamed polls the list until a named row is laid out. The
 * tests tap a row to open that user's profile, follow 3001 from another signed-in user and see
 * them among the fans, and unfollow through the edit mode of the follows screen. follows reads the
 * server's follow entries to confirm what was stored.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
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
 * My fans and my follows, from the counts in the Me tab's header, each loaded from the server; a row opens that user's profile.
 * A user who follows me from my profile is listed among my fans; unfollowing from my follows is kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The image loader is set up before any list or profile screen is built, because those
        // screens load avatars through it.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // the signed-in user's account, as signing up stores it
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        server.store().put("accounts", "+8613800003001", account);
    }

    /** The Me tab's header, once the server's user info is in: a tap on its fans or follows count. */
    private static Intent openFromMeTab(int count, Class<?> list) throws InterruptedException {
        // MeTab.tap taps the given header count and returns the intent it started. That intent
        // must name the expected list screen and carry the signed-in uid 3001.
        Intent started = MeTab.tap(count);
        assertEquals(list.getName(), started.getComponent().getClassName());
        assertEquals("3001", started.getStringExtra("uid"));
        return started;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row shown on the list, laid out with a size, whose name reads name, once the server's page is in. */
    private static View rowNamed(ListView list, String name) throws InterruptedException {
        // Only the children currently attached to the ListView are scanned, so a row counts only
        // once it is on screen, shown and laid out with a height above zero. The helper polls for
        // up to 15 s and returns null if no such row appears.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.eaw);
                if (text != null && name.equals(text.getText().toString()) && text.isShown() && list.getChildAt(i).getHeight() > 0) {
                    return list.getChildAt(i);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void fansRowOpensTheFansProfile() throws InterruptedException {
        FansActivity activity = Robolectric.buildActivity(FansActivity.class, openFromMeTab(R.id.b4p, FansActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.bv0);
        // The test first waits for one known row, which shows the server's page is in, before it
        // clicks another row.
        rowNamed(list, "Night Owl");
        rowNamed(list, "Early Bird").findViewById(R.id.bmw).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The tapped row's profile intent carries that user's id, here 4001 for Early Bird.
        assertEquals("4001", started.getStringExtra("userid"));
    }

    @Test
    public void followsRowOpensTheFollowedProfile() throws InterruptedException {
        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class, openFromMeTab(R.id.b4q, FocusActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.be7);
        rowNamed(list, "Night Owl").findViewById(R.id.bmw).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("4002", started.getStringExtra("userid"));
    }

    @Test
    public void aNewFollowerIsListedAmongMyFans() throws InterruptedException {
        JsonObject fan = new JsonObject();
        fan.addProperty("uid", "3006");
        fan.addProperty("nickname", "New Fan");
        fan.addProperty("token", "token-3006");
        server.store().put("accounts", "+8613800003006", fan);
        // another user, signed in, follows me from my profile
        PreferenceManagerLite.setString("uid", "3006");
        UserUtilsLite.setToken("token-3006");
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class,
                new Intent().putExtra("userid", "3001").putExtra("from", "fans")).setup().get();
        View follow = profile.findViewById(R.id.apn);
        TextView name = profile.findViewById(R.id.dz5);
        long end = System.currentTimeMillis() + 15000;
        // The profile's name appearing is the sign that its data has loaded, and the test waits
        // for it before tapping follow.
        while (name.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        follow.performClick();
        // This loop reuses the same deadline, so both waits together are bounded by 15 s.
        while (!follows("3006", "3001") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(follows("3006", "3001"));

        // my fans list shows them
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        FansActivity activity = Robolectric.buildActivity(FansActivity.class, openFromMeTab(R.id.b4p, FansActivity.class)).setup().get();
        assertNotNull(rowNamed(activity.findViewById(R.id.bv0), "New Fan"));
    }

    @Test
    public void unfollowingFromMyFollowsTellsTheServer() throws InterruptedException {
        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class, openFromMeTab(R.id.b4q, FocusActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.be7);
        rowNamed(list, "Night Owl");
        // the bar's edit button, the row's box, then unfollow and its confirmation
        com.bralefen.views.TopBarView bar = activity.findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        // The bar's right button is tapped twice: the first tap enters edit mode, where the row's
        // box can be checked, and the second asks to unfollow the checked rows.
        bar.rightButton.performClick();
        ((android.widget.CheckBox) rowNamed(list, "Night Owl").findViewById(com.qihoo.qchatkit.R.id.tv_select)).setChecked(true);
        bar.rightButton.performClick();
        ((com.bralefen.dialog.CustomDialogNew) org.robolectric.shadows.ShadowDialog.getLatestDialog()).confirmButton.performClick();
        long end = System.currentTimeMillis() + 15000;
        while (follows("3001", "4002") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(follows("3001", "4002"));
        // The other followed user, 4003, must still be followed, so only the checked row was
        // removed.
        assertTrue(follows("3001", "4003"));
    }

    /** Whether the server keeps that uid follows fid. */
    private boolean follows(String uid, String fid) {
        // The store's monitor is held while the users array is read. Follow entries are keyed by
        // the follower's uid, and each element of users has a uid field. If there is no entry, the
        // result is false.
        synchronized (server.store()) {
            JsonObject entry = server.store().find("follows", uid);
            if (entry != null) {
                for (com.google.gson.JsonElement u : entry.getAsJsonArray("users")) {
                    if (fid.equals(u.getAsJsonObject().get("uid").getAsString())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
