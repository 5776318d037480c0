/*
 * Checks the one-share card against a local server that holds the signed-in user's account. Setup
 * stores the account on the server and puts the same uid, token and nickname on the device, so the
 * card shows that user and its save request matches the stored record. The test first checks the
 * shown values, then that an empty nickname only raises a toast. It then confirms that closing the
 * card with an edited nickname finishes it at once while the save reaches the server later.
 */
package com.bralefen.main.oneshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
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

/** The one-share card: the user's nickname and id, an empty nickname refused, an edited one saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class OneShareDialogActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app environment is set up before the server and the preferences are used, so both
        // find it in place.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The app's requests go to this server, and the test reads the results back from its
        // store.
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000740");
        account.addProperty("token", "token-740");
        account.addProperty("nickname", "Lin");
        // The record is keyed by phone number, and its uid and token are the same values written
        // locally below, so requests sent from the card resolve to it.
        server.store().put("accounts", "+8613800000740", account);
        PreferenceManagerLite.setString("uid", "3000740");
        UserUtilsLite.setToken("token-740");
        UserUtils.setNickname("Lin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEmptyNicknameIsRefusedAndAnEditedOneIsSavedWhenTheCardCloses() throws Exception {
        Activity card = Robolectric.buildActivity(OneShareDialogActivity.class).setup().get();
        EditText nickname = card.findViewById(R.id.cjs);
        assertEquals("Lin", nickname.getText().toString());
        // The id label uses a full-width colon, so the comparison must use that exact character.
        assertEquals("ID：3000740", ((TextView) card.findViewById(R.id.ck2)).getText().toString());

        nickname.setText("");
        // The nickname field is empty when this button is tapped, so the only expected result is
        // the toast; no save is checked here.
        card.findViewById(R.id.cjx).performClick();
        assertEquals(card.getString(R.string.bmm), ShadowToast.getTextOfLatestToast());

        nickname.setText("Lin Two");
        // The card is already finishing when the click returns, while the save request still runs
        // in the background.
        card.findViewById(R.id.cju).performClick();
        assertTrue(card.isFinishing());
        JsonObject account = server.store().find("accounts", "+8613800000740");
        // The loop rereads this same object, so it sees the new nickname only if the store updates
        // the record in place. Idling the main looper runs any reply callbacks that were posted
        // there, and the loop gives up after 10 s so the final assert can report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!"Lin Two".equals(account.get("nickname").getAsString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Lin Two", account.get("nickname").getAsString());
    }
}
