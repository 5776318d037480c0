/*
 * Drives the safety-center screens against a StandInServer whose store holds accounts and sent SMS
 * codes. Helpers open a screen with string extras, wait on a condition while draining the main
 * looper, assert that a view is visible and sized, follow a click to the activity it starts, and
 * post a typed UserBean on the event bus. The tests show event type 44 closing the freeze-side
 * screens and 45 closing the unfreeze-side ones. The form tests read the store under its lock to
 * learn the sent code and the frozen flag, and the device tests seed device lists to check
 * listing, the protection switch and removal.
 */
package com.ixvavan.kuaiya.user.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.MD5Util;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The safety center's freeze and unfreeze screens and the account protection screen. */
@RunWith(RobolectricTestRunner.class)
public class SafetyScreensTest {

    /**
     * Accounts and SMS codes are keyed in the store by the number in this international form.
     */
    private static final String MOBILE = "+8613800000004";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition, idling the main looper between checks so replies posted to it are
     * handled; after 15 seconds it throws, so a stuck flow fails instead of hanging.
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

    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as name, value pairs, so open(X, "mobile", m) puts one extra; with an odd
        // count the last name has no value and extras[i + 1] throws.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view as the user has it: shown, with a size to see and tap. */
    private static <V extends View> V shown(V v) {
        // Idling first lets pending layout and show work run before visibility and size are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A view that is hidden, or present but never laid out, fails here, so a click on it
        // cannot pass unnoticed.
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    /** Clicks the view and returns the screen started, with its extras. */
    private static Intent clickOpens(Activity from, int id, Class<?> next) {
        from.findViewById(id).performClick();
        // Each call takes one recorded start, so two calls on the same screen read its starts in
        // order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void post(int type) {
        // Only the type is set; the other fields keep their defaults.
        UserBean bean = new UserBean();
        bean.type = type;
        EventBusManager.getInstance().getEventBus().post(bean);
        // Subscribers that run on the main thread act during this idle, so a screen's finishing
        // state can be read as soon as post returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void safetyCenterLeadsToTheFreezeTipAndClosesWhenTheAccountIsFrozen() {
        KuaiyaSafetyCenter center = open(KuaiyaSafetyCenter.class, "mobile", MOBILE);
        assertEquals(MOBILE, clickOpens(center, R.id.b_n, SuspendTipActivity.class).getStringExtra("mobile"));
        assertEquals(MOBILE, clickOpens(center, R.id.b_z, UnsuspendTipActivity.class).getStringExtra("mobile"));
        // The same type 44 that closes the freeze tip below also finishes the safety center.
        post(44);
        assertTrue(center.isFinishing());
    }

    @Test
    public void freezeTipAndWarningOpenTheFreezeFormAndCloseWithIt() {
        SuspendTipActivity tip = open(SuspendTipActivity.class, "mobile", MOBILE);
        Intent warning = clickOpens(tip, R.id.p_, SuspendWarningActivity.class);
        assertEquals("freeze", warning.getStringExtra("status"));
        SuspendWarningActivity warn = Robolectric.buildActivity(SuspendWarningActivity.class, warning).setup().get();
        Intent form = clickOpens(warn, R.id.p_, SuspendActivity.class);
        assertEquals("freeze", form.getStringExtra("status"));
        assertEquals(MOBILE, form.getStringExtra("mobile"));
        // Type 45 leaves the freeze tip open; only 44 closes it, together with the warning screen.
        post(45);
        assertFalse(tip.isFinishing());
        post(44);
        assertTrue(tip.isFinishing());
        assertTrue(warn.isFinishing());
    }

    @Test
    public void unfreezeEntriesOpenTheUnfreezeFormAndCloseOnceUnfrozen() {
        UnsuspendTipActivity tip = open(UnsuspendTipActivity.class, "mobile", MOBILE);
        assertEquals("unfreeze", clickOpens(tip, R.id.pm, SuspendActivity.class).getStringExtra("status"));
        // Here the mobile extra holds the word login instead of a number, and the form receives it
        // unchanged.
        DoUnsuspendActivity fromLogin = open(DoUnsuspendActivity.class, "mobile", "login");
        Intent form = clickOpens(fromLogin, R.id.pm, SuspendActivity.class);
        assertEquals("unfreeze", form.getStringExtra("status"));
        assertEquals("login", form.getStringExtra("mobile"));
        // The reverse of the freeze case: 44 leaves both unfreeze screens open and 45 closes them.
        post(44);
        assertFalse(fromLogin.isFinishing());
        post(45);
        assertTrue(tip.isFinishing());
        assertTrue(fromLogin.isFinishing());
    }

    /**
     * Waits until the server has stored a code for the number, then reads it; both reads lock the
     * store because the server writes to it from its own thread.
     */
    private String sentCode() throws InterruptedException {
        await(() -> {
            synchronized (server.store()) {
                JsonObject sent = server.store().find("smsCodes", MOBILE);
                return sent != null && sent.has("code");
            }
        });
        synchronized (server.store()) {
            return server.store().find("smsCodes", MOBILE).get("code").getAsString();
        }
    }

    /**
     * Throws if the account is missing; an account with no frozen field counts as not frozen.
     */
    private boolean frozen() {
        synchronized (server.store()) {
            JsonObject account = server.store().find("accounts", MOBILE);
            return account.has("frozen") && account.get("frozen").getAsBoolean();
        }
    }

    @Test
    public void freezeFormRefusesAWrongCodeThenFreezesAndTheUnfreezeFormSignsBackIn() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000444");
        account.addProperty("mobile", MOBILE);
        account.addProperty("password", MD5Util.md5("abc12345"));
        server.store().put("accounts", MOBILE, account);

        // Opened as the freeze form, with login as the mobile extra, as DoUnsuspendActivity passes
        // it.
        SuspendActivity freeze = open(SuspendActivity.class, "status", "freeze", "mobile", "login");
        ((EditText) freeze.findViewById(R.id.bpt)).setText(MOBILE);
        View button = freeze.findViewById(R.id.p9);
        // Submit starts disabled while no code has been requested.
        assertFalse(button.isEnabled());
        shown(freeze.findViewById(R.id.ct_)).performClick();
        // The code is read only after the sent toast, so no late reply can replace the toast that
        // the wrong-code check reads next.
        await(() -> freeze.getString(R.string.c4a).equals(ShadowToast.getTextOfLatestToast()));
        String code = sentCode();
        EditText codeInput = freeze.findViewById(R.id.a0k);
        // The wrong code always differs from the real one: if the server sent 111111 the test
        // types 222222, otherwise it types 111111.
        codeInput.setText("111111".equals(code) ? "222222" : "111111");
        button.performClick();
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt must leave the account unfrozen.
        assertFalse(frozen());
        codeInput.setText(code);
        shown(button).performClick();
        // Success shows a dialog, and by then the store already marks the account frozen.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(frozen());
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        assertTrue(freeze.isFinishing());

        // The unfreeze form also asks for the password, so its field must be visible before the
        // test types into it.
        SuspendActivity unfreeze = open(SuspendActivity.class, "status", "unfreeze", "mobile", "login");
        ((EditText) unfreeze.findViewById(R.id.bpt)).setText(MOBILE);
        ((EditText) shown(unfreeze.findViewById(R.id.ca4))).setText("abc12345");
        // There is no wait for the sent toast here; sentCode polls the store instead, so the code
        // is typed only once the server has kept it.
        unfreeze.findViewById(R.id.ct_).performClick();
        ((EditText) unfreeze.findViewById(R.id.a0k)).setText(sentCode());
        shown(unfreeze.findViewById(R.id.pl)).performClick();
        // Success needs both the frozen flag cleared on the server and the app signed in, and the
        // uid must be the account's.
        await(() -> !frozen() && UserUtilsLite.isLogin());
        assertEquals("3000444", UserUtilsLite.getUid());
    }

    /** The device names the list shows now, on rows laid out with a size. */
    private static java.util.List<String> shownDevices(ListView list) {
        // Only rows laid out with a height and a visible name are counted, so a list still loading
        // compares as empty or short and the callers keep waiting.
        java.util.List<String> names = new java.util.ArrayList<>();
        // A hidden list gives an empty result at once, because isShown is part of the loop
        // condition.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.czk);
            if (name.isShown() && list.getChildAt(i).getHeight() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void protectionListsTheSignedInDevicesAndIsSwitchedOffThroughItsDialog() throws Exception {
        JsonObject device = new JsonObject();
        device.addProperty("device", "Pixel");
        device.addProperty("addtime", "2026-12-01 10:00");
        device.addProperty("deviceid", "1");
        JsonArray devices = new JsonArray();
        devices.add(device);
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000555");
        account.addProperty("token", "token-555");
        account.add("devices", devices);
        server.store().put("accounts", "+8613800000005", account);
        UserUtilsLite.setToken("token-555");
        // Device checking starts switched on, so the switch button leads to switching it off.
        UserUtils.setCheckDevice(true);

        AccountProtection screen = open(AccountProtection.class);
        ListView list = screen.findViewById(R.id.a1i);
        // Waits until the single seeded device is the only visible row.
        await(() -> shownDevices(list).equals(java.util.Collections.singletonList("Pixel")));
        screen.findViewById(R.id.d4_).performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        // Confirming the dialog turns device checking off in the local setting.
        assertFalse(UserUtils.isCheckDevice());

        // With checking now off, the same button and confirm start RegisterActivity with type 1.
        AccountProtection unbound = open(AccountProtection.class);
        unbound.findViewById(R.id.d4_).performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        Intent register = shadowOf(unbound).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(1, register.getIntExtra("type", 0));
    }

    @Test
    public void editingRemovesTheChosenDeviceOnTheServerAndHandsTheRestBack() throws Exception {
        JsonArray devices = new JsonArray();
        // Two devices are seeded with ids 1 and 2; the first is removed below, so only id 2 should
        // stay on the server.
        for (String[] d : new String[][]{{"Pixel", "1"}, {"Mate", "2"}}) {
            JsonObject device = new JsonObject();
            device.addProperty("device", d[0]);
            device.addProperty("addtime", "2026-12-01 10:00");
            device.addProperty("deviceid", d[1]);
            devices.add(device);
        }
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000556");
        account.addProperty("token", "token-556");
        // The store gets a deep copy, so the array built here is not the one the server later
        // edits.
        account.add("devices", devices.deepCopy());
        server.store().put("accounts", "+8613800000012", account);
        UserUtilsLite.setToken("token-556");
        // the protection screen's top bar edit button opens the editor on the devices it was given
        AccountProtection protection = open(AccountProtection.class);
        await(() -> shownDevices(protection.findViewById(R.id.a1i)).size() == 2);
        // The edit button sits in the top bar; it starts the editor for a result, read next.
        shown(protection.findViewById(R.id.d0).findViewById(R.id.d5w)).performClick();
        Intent editing = shadowOf(protection).getNextStartedActivityForResult().intent;
        AccountProtectionEdit screen = Robolectric.buildActivity(AccountProtectionEdit.class, editing).setup().get();
        ListView list = screen.findViewById(R.id.a1i);
        await(() -> shownDevices(list).equals(java.util.Arrays.asList("Pixel", "Mate")));
        // Selecting row 0 picks the first device for removal.
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.czg).performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        await(() -> shownDevices(list).equals(java.util.Collections.singletonList("Mate")));
        assertEquals(java.util.Collections.singletonList("Mate"), shownDevices(list));
        // The server's list must have lost id 1 and kept id 2.
        synchronized (server.store()) {
            JsonArray kept = server.store().find("accounts", "+8613800000012").getAsJsonArray("devices");
            assertEquals(1, kept.size());
            assertEquals("2", kept.get(0).getAsJsonObject().get("deviceid").getAsString());
        }
        // Leaving through the edit button finishes with RESULT_OK and the remaining devices in the
        // devices extra.
        shown(screen.findViewById(R.id.d0).findViewById(R.id.d5w)).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("devices").contains("Mate"));
        // The editor's result is handed to the protection screen by hand, and the screen must then
        // list only the remaining device.
        shadowOf(protection).receiveResult(editing, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        await(() -> shownDevices(protection.findViewById(R.id.a1i)).equals(java.util.Collections.singletonList("Mate")));
        assertEquals(java.util.Collections.singletonList("Mate"), shownDevices(protection.findViewById(R.id.a1i)));
        // the editor's top bar back button hands the devices back too
        AccountProtectionEdit again = Robolectric.buildActivity(AccountProtectionEdit.class, editing).setup().get();
        // The top bar's back button also ends with RESULT_OK.
        shown(again.findViewById(R.id.d0).findViewById(R.id.d5t)).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
