/*
 * Puts a cipher and the sharer's account on the server, copies text containing the cipher id to
 * the clipboard, then starts MainActivity. The test marks MainActivity as the current activity and
 * polls until ShareLinkCheckDialog is started from the application context. It builds that dialog,
 * checks that it names the sharer, and clicks the open button. It then waits for the stored cipher
 * to gain an "opened" count of 1.
 */
package com.bralefen.sharelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.main.MainActivity;
import com.bralefen.manager.PreferenceManagerLite;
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

import java.time.Duration;

import standin.server.StandInServer;

/**
 * A share cipher someone copied for the user: opening the app reads it from the clipboard, the server
 * names what it shares and who shared it in the check dialog, and the dialog's open button is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkCheckDialogTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // The signed-in uid "3001" is not the cipher's uid "3002", and a token is set as well.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCopiedCipherOpensItsCheckAndTheOpenIsCounted() throws InterruptedException {
        // the cipher another user made when sharing a live
        JsonObject cipher = new JsonObject();
        cipher.addProperty("scene", "live");
        cipher.addProperty("data", "https://h.app.example/goto/live?liveid=1001");
        cipher.addProperty("uid", "3002");
        // Stored under id "100001", the same number that sits between the # marks in the clipboard
        // text below.
        server.store().put("ciphers", "100001", cipher);
        JsonObject sharer = new JsonObject();
        sharer.addProperty("uid", "3002");
        sharer.addProperty("nickname", "Bea");
        // The account's uid matches the cipher's uid, and its nickname "Bea" is what the dialog
        // must show.
        server.store().put("accounts", "+8613800003002", sharer);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "#100001# Come and watch this live"));

        // lastLaunchTime is static, so it is reset to 0 to keep a value left by another test from
        // affecting this launch.
        ShareLinkCheckDialog.lastLaunchTime = 0;
        // Captured only for the failure message, to compare the manager's requesting state before
        // and after the app starts.
        String before = "requesting before=" + ShareLinkManager.getInstance().isRequesting();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the resumed screen, as the app's activity callbacks record it once its start has run (initApplication, after the
        // privacy policy is agreed), which this host does not run
        com.bralefen.base.BaseApplication.getInstance().setWeakCurrentActvity(main);
        // Polls for up to 15000 ms, advancing the main looper 100 ms per round, because the dialog
        // starts only after the server has answered.
        Intent check = null;
        long end = System.currentTimeMillis() + 15000;
        while (check == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each getNextStartedActivity call consumes one intent, so other started activities
            // are passed over until the dialog's intent turns up.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && ShareLinkCheckDialog.class.getName().equals(started.getComponent().getClassName())) {
                check = started;
            }
            Thread.sleep(10);
        }
        // On a timeout, the message gives the requesting state before and after, the clipboard
        // text as the manager reads it, the pending bean and the current activity, showing where
        // the flow stopped.
        assertNotNull("no check dialog was started; " + before + " after=" + ShareLinkManager.getInstance().isRequesting()
                + " clip=" + ShareLinkManager.getInstance().readClipboardText(RuntimeEnvironment.getApplication())
                + " pending=" + ShareLinkManager.pendingBean + " current=" + com.bralefen.base.BaseApplication.getInstance().getWeakCurrentActivity()
                + " opened=" + cipher, check);
        // Built from the captured intent, so the dialog shows the parsed cipher that the app
        // passed it.
        ShareLinkCheckDialog dialog = Robolectric.buildActivity(ShareLinkCheckDialog.class, check).setup().get();
        assertEquals("Bea", ((TextView) dialog.findViewById(R.id.dut)).getText().toString());

        // vg is the dialog's open button; its click leads to the server-side open count.
        dialog.findViewById(R.id.vg).performClick();
        end = System.currentTimeMillis() + 15000;
        // Polls for up to 15000 ms until the stored cipher object has an "opened" field.
        while (!cipher.has("opened") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A single click must count exactly one open.
        assertEquals(1, cipher.get("opened").getAsInt());
    }
}
