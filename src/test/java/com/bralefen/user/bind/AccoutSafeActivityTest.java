/*
 * Robolectric tests of the account-and-security screen against a StandInServer whose store holds
 * account JSON. setUp seeds one account keyed by MOBILE with a single wx binding, and signs the
 * app in with that account's uid and token. Each test opens the screen through the intent the
 * settings row starts, then drives it by idling the main looper inside await. The first test
 * unbinds wx and checks both the screen and the stored binds. The second rekeys the account under
 * its wx rid with no mobile, then walks the bind-phone flow through RegisterActivity and the
 * country-code list.
 */
package com.bralefen.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.me.SettingActivity;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Account and security: the server's bindings are shown, and a WeChat binding is undone while the phone stays; an account
 * with no phone binds one, its country code picked from the server's list and its SMS code checked by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccoutSafeActivityTest {

    /**
     * Full number with its country prefix; it is both the store key and the account's mobile
     * field, and the screen is expected to show it as 138 0000 0732, without the prefix and
     * grouped 3-4-4.
     */
    private static final String MOBILE = "+8613800000732";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server, and tearDown stops it.
        server = StandInServer.start().useForApp();
        JsonObject wx = new JsonObject();
        wx.addProperty("source", "wx");
        wx.addProperty("rid", "wx-732");
        wx.addProperty("name", "Lin on WeChat");
        JsonArray binds = new JsonArray();
        binds.add(wx);
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000732");
        account.addProperty("token", "token-732");
        account.addProperty("mobile", MOBILE);
        account.add("binds", binds);
        // The account is put into the store as this object; the second test reads it back and
        // edits it in place.
        server.store().put("accounts", MOBILE, account);
        // The app is signed in with the seeded uid and token, so the screen's requests act on this
        // account.
        PreferenceManagerLite.setString("uid", "3000732");
        UserUtilsLite.setToken("token-732");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 15 s, idling the main looper before each 10 ms sleep so results handed to
     * the main thread get to run; it throws AssertionError on timeout rather than returning false.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The view as the user has it: shown, with a size to see and tap. */
    private static <V extends View> V shown(V v) {
        shadowOf(Looper.getMainLooper()).idle();
        // Width and height are nonzero only after layout, which the idle above lets happen, so a
        // zero size means the view could not be tapped.
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    @Test
    public void showsTheBindingsAndUnbindsWeChat() throws Exception {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = MeTab.settings();
        // The intent the settings row started is captured and reused, so the screen receives
        // whatever extras settings passes it.
        settings.findViewById(R.id.c6).performClick();
        AccoutSafeActivity screen = Robolectric.buildActivity(AccoutSafeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView phone = screen.findViewById(R.id.my);
        // The formatted number appears only once the account data has arrived, so it serves as the
        // signal that loading is done.
        await(() -> "138 0000 0732".equals(phone.getText().toString()));
        shown(phone);
        assertEquals("Lin on WeChat", ((TextView) screen.findViewById(R.id.eza)).getText().toString());
        TextView wxButton = screen.findViewById(R.id.f1c);
        assertEquals(screen.getString(R.string.cpo), wxButton.getText().toString());

        // The button text tracks the bind state: cpo while bound, cmj once unbound. The click
        // opens a confirmation dialog, and its right button confirms the unbind.
        shown(wxButton).performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).rightButton.performClick();
        await(() -> screen.getString(R.string.cmj).equals(wxButton.getText().toString()));
        // Once unbound, the name field shows a fixed label instead of the bound account's name.
        assertEquals("微信", ((TextView) screen.findViewById(R.id.eza)).getText().toString());
        // The store is read under its lock because the server thread may be writing to it; binds
        // must now be empty, since wx was its only entry.
        synchronized (server.store()) {
            assertEquals(0, server.store().find("accounts", MOBILE).getAsJsonArray("binds").size());
        }
        // Only the phone is left to sign in with, and the screen says so.
        assertEquals(screen.getString(R.string.co9), ((CustomDialogNew) ShadowDialog.getLatestDialog()).messageView.getText().toString());
    }

    @Test
    public void bindsAPhoneWithACountryCodeFromTheList() throws Exception {
        // the account signed up through WeChat, with no phone yet
        JsonObject account;
        // The account is moved from the mobile key to the wx rid key, with mobile dropped, inside
        // one lock so the server never sees it half moved. The same JsonObject is kept so it can
        // be checked by identity at the end.
        synchronized (server.store()) {
            account = server.store().find("accounts", MOBILE);
            server.store().table("accounts").remove(MOBILE);
            account.remove("mobile");
            server.store().put("accounts", "wx-732", account);
        }
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.c6).performClick();
        AccoutSafeActivity screen = Robolectric.buildActivity(AccoutSafeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Waiting for the bound name confirms the account has loaded before the bind button is
        // tapped.
        await(() -> "Lin on WeChat".equals(((TextView) screen.findViewById(R.id.eza)).getText().toString()));
        // R.id.mx starts RegisterActivity for a result, and that activity is built from the
        // captured intent.
        shown(screen.findViewById(R.id.mx)).performClick();
        com.bralefen.user.RegisterActivity register = Robolectric.buildActivity(com.bralefen.user.RegisterActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();

        // the country code list, from the server
        register.findViewById(R.id.c_g).performClick();
        // The list is started for a result; the same pick intent is handed back to receiveResult
        // so the result is matched to this request.
        android.content.Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        com.bralefen.phonenumber.PhoneNumberListActivity codes = Robolectric.buildActivity(
                com.bralefen.phonenumber.PhoneNumberListActivity.class, pick).setup().get();
        android.widget.ListView list = codes.findViewById(R.id.cp5);
        android.view.View[] hongKong = new android.view.View[1];
        // The list fills only after the codes arrive from the server, so each poll repopulates it
        // and scans the visible rows for the wanted entry.
        await(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.cp0);
                if (name != null && "\u9999\u6e2f".equals(name.getText().toString())) {
                    hongKong[0] = name;
                }
            }
            return hongKong[0] != null;
        });
        hongKong[0].performClick();
        // Robolectric does not pass results between activities on its own, so the list's result
        // intent is delivered to RegisterActivity directly.
        shadowOf(register).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(codes).getResultIntent());

        // the number, its SMS code, and the bind
        ((android.widget.EditText) register.findViewById(R.id.c_e)).setText("61234567");
        // Requesting the SMS code makes the server record it under the full number, which is the
        // picked prefix joined to the typed digits: 61234567 becomes +85261234567.
        register.findViewById(R.id.dkc).performClick();
        await(() -> server.store().find("smsCodes", "+85261234567") != null);
        String code;
        synchronized (server.store()) {
            // The code is taken from the server's store, where the user would read it from the
            // SMS.
            code = server.store().find("smsCodes", "+85261234567").get("code").getAsString();
        }
        ((android.widget.EditText) register.findViewById(R.id.dka)).setText(code);
        // The bind counts as done only when the store holds this very account object under the new
        // number; the check uses == so that a newly created account would not pass.
        register.findViewById(R.id.cfv).performClick();
        await(() -> server.store().find("accounts", "+85261234567") == account);
        assertEquals("+85261234567", account.get("mobile").getAsString());
    }
}
