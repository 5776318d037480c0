/*
 * Exercises the nickname editor against a server holding two accounts: 3001, signed in with
 * nickname Me, and 3002 with Night Owl. Saving 3002's nickname must bring the server's refusal
 * toast, keep the screen open and leave 3001's record untouched; saving an unused name must finish
 * the screen and change the record. The test then builds MainActivity, switches to the Me tab and
 * polls the Me fragment's view until the new name shows. Each wait idles the main looper for up to
 * 15 seconds.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The nickname editor, from the Me tab's avatar and the profile editor's nickname row: a nickname another
 * account has is refused with the server's message; a new one is kept by the server and read back on Me.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserNickNameActivityTest {

    private StandInServer server;
    /**
     * Kept as a field so the test can read the nickname straight off the object it put into the
     * store.
     */
    private JsonObject account;

    @Before
    public void setUp() throws Exception {
        // The Fresco loader is set up with the application before the server starts and before any
        // screen is built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // the signed-in user's account and another one, as signing up stores them
        account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        server.store().put("accounts", "+8613800003001", account);
        JsonObject other = new JsonObject();
        other.addProperty("uid", "3002");
        other.addProperty("nickname", "Night Owl");
        server.store().put("accounts", "+8613800003002", other);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTakenNicknameIsRefusedAndANewOneShowsOnMe() throws InterruptedException {
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        editor.findViewById(R.id.agy).performClick();
        ModifyUserNickNameActivity activity = Robolectric.buildActivity(ModifyUserNickNameActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        EditText input = activity.findViewById(R.id.modify_text_input_me);

        // This name belongs to account 3002, so the save is expected to be refused.
        input.setText("Night Owl");
        activity.findViewById(R.id.modify_text_save_me).performClick();
        long end = System.currentTimeMillis() + 15000;
        // A refused save leaves the screen open, so this wait watches for the toast text instead
        // of for the screen finishing.
        while (!"This nickname is already taken".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("This nickname is already taken", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The signed-in account still reads Me, showing the refused name was not stored.
        assertEquals("Me", account.get("nickname").getAsString());

        // The same screen and input are reused, so the second save follows directly on the
        // refusal.
        input.setText("Morning Lark");
        activity.findViewById(R.id.modify_text_save_me).performClick();
        end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals("Morning Lark", account.get("nickname").getAsString());

        // the Me tab reads the user back from the server
        PreferenceManagerLite.setString("nickname", "Me");
        // The cached nickname was reset to Me just above, so the Me tab can show Morning Lark only
        // by reading it back from the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(MainTabView.TAB_ME).performClick();
        // Starts null because the Me fragment's view may not exist yet; each pass looks it up
        // again after idling the looper.
        TextView name = null;
        end = System.currentTimeMillis() + 15000;
        while ((name == null || !"Morning Lark".contentEquals(name.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            name = main.getSupportFragmentManager().findFragmentByTag("me_fragment").requireView().findViewById(R.id.dz5);
            Thread.sleep(10);
        }
        // If the wait timed out with the view never found, name is still null here and the test
        // fails with an exception rather than an assertion.
        assertEquals("Morning Lark", name.getText().toString());
    }
}
