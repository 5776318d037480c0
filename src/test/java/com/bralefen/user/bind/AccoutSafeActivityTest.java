package com.bralefen.user.bind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

/** Account and security: the server's bindings are shown, and a WeChat binding is undone while the phone stays. */
@RunWith(RobolectricTestRunner.class)
public class AccoutSafeActivityTest {

    private static final String MOBILE = "+8613800000732";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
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
        server.store().put("accounts", MOBILE, account);
        PreferenceManagerLite.setString("uid", "3000732");
        UserUtilsLite.setToken("token-732");
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

    @Test
    public void showsTheBindingsAndUnbindsWeChat() throws Exception {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.c6).performClick();
        AccoutSafeActivity screen = Robolectric.buildActivity(AccoutSafeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView phone = screen.findViewById(R.id.my);
        await(() -> "138 0000 0732".equals(phone.getText().toString()));
        assertEquals("Lin on WeChat", ((TextView) screen.findViewById(R.id.eza)).getText().toString());
        TextView wxButton = screen.findViewById(R.id.f1c);
        assertEquals(screen.getString(R.string.cpo), wxButton.getText().toString());

        wxButton.performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).rightButton.performClick();
        await(() -> screen.getString(R.string.cmj).equals(wxButton.getText().toString()));
        assertEquals("微信", ((TextView) screen.findViewById(R.id.eza)).getText().toString());
        synchronized (server.store()) {
            assertEquals(0, server.store().find("accounts", MOBILE).getAsJsonArray("binds").size());
        }
        // Only the phone is left to sign in with, and the screen says so.
        assertEquals(screen.getString(R.string.co9), ((CustomDialogNew) ShadowDialog.getLatestDialog()).messageView.getText().toString());
    }
}
