package com.bralefen.virtualimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

// The app's own start (BaseApplication) sets up process-wide SDKs and managers; a sandbox of its
// own (native graphics) keeps that from the tests that start them fresh.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualEditActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setBoolean("virtual_image_open", true);
        PreferenceManagerLite.setBoolean("virtual_mall_enabled", true);
    }

    @After
    public void tearDown() {
        server.stop();
        // the figure's resources that a test put on the device
        for (String unit : new String[]{"f_scene", "f_daiji", "edit_other_tmp", "tmp.png"}) {
            FileUtilsLite.deleteDirRecursive(VirtualConfig.getRootDir() + unit);
        }
    }

    @Test
    public void theHallOpensFromTheMeTabInSingleModeAndBackLeavesIt() throws Exception {
        // as the Me tab's entry opens it
        VirtualEditActivity.startEditActivity(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        VirtualEditActivity activity = Robolectric.buildActivity(VirtualEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pc).getVisibility());
        assertEquals("装扮", ((TextView) activity.findViewById(R.id.dt4)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bsz).getVisibility());

        // the stand-in's hall image comes in: the hall knows the user's current role
        long end = System.currentTimeMillis() + 10000;
        while (VirtualHallDataManager.getInstance().getHallInfo() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, VirtualHallDataManager.getInstance().getHallInfo().getCurrent().getRoleId());

        // the hall's back button leaves the hall
        activity.findViewById(R.id.ph).performClick();

        assertTrue(activity.isFinishing());
    }

    /**
     * The avatar's data as the app's start fetches it once cloud control is in
     * (BaseApplication.startDownloadAfterCloudControl): the figures' defaults and the mall's goods.
     */
    private void preload() throws InterruptedException {
        PreferenceManagerLite.setBoolean("virtual_cloud_control_open", true);
        PreferenceManagerLite.setBoolean("virtual_preload_open", true);
        VirtualPreLoadStateMachine.getInstance().start();
        await(() -> VirtualCommonManager.getInstance().getCommonBean() != null
                && !android.text.TextUtils.isEmpty(VirtualGoodsListManager.getSavedGoodsList()));
    }

    /** Opens the editor as the Me tab does, and waits for the user's figure to be in. */
    private ActivityController<VirtualEditActivity> openEditor() throws InterruptedException {
        VirtualEditActivity.startEditActivity(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VirtualEditActivity> editor = Robolectric.buildActivity(VirtualEditActivity.class, intent).setup();
        View loading = editor.get().findViewById(com.qihoo.qchatkit.R.id.loading_view);
        await(() -> VirtualHallDataManager.getInstance().getHallInfo() != null && loading.getVisibility() == View.GONE);
        return editor;
    }

    /** The mall's hats tab, where the user taps the red beret. */
    private static void tapTheBeretInTheMall(VirtualEditActivity activity) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        activity.findViewById(R.id.rt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        tap(screen, "Hats");
        await(() -> withText(screen, "Red beret") != null);
        tap(screen, "Red beret");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof TextView) {
            sb.append(((TextView) root).getText()).append(root.isShown() ? "" : "(hidden)").append("|");
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps the shown text where the user would: on the nearest view that takes taps. */
    private static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text + " among " + texts(root), v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
    }

    private long balance(String uid) {
        return server.store().find("wallets", uid).get("balance").getAsLong();
    }

    private boolean owns(String uid, String goodsId) {
        JsonObject mine = server.store().find("virtualMineGoods", uid);
        if (mine != null && mine.has("goods")) {
            for (JsonElement g : mine.getAsJsonArray("goods")) {
                if (goodsId.equals(g.getAsJsonObject().get("goodsId").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theCartIsRefusedForAShortBalanceThenBoughtFromTheBalance() throws Exception {
        PreferenceManagerLite.setString("uid", "10001");
        PreferenceManagerLite.setString("token", "t-10001");
        JsonObject wallet = new JsonObject();
        wallet.addProperty("balance", 10);
        server.store().put("wallets", "10001", wallet);
        preload();
        VirtualEditActivity activity = openEditor().get();

        // the mall: the red beret (not owned, not free) goes into the cart
        tapTheBeretInTheMall(activity);
        assertEquals("1", ((TextView) activity.findViewById(R.id.drl)).getText().toString());

        // the cart's buy: 30 beans, the user has 10; the server refuses and the editor offers a top-up
        activity.findViewById(R.id.bs_).performClick();
        View cart = activity.findViewById(R.id.evw);
        assertEquals(View.VISIBLE, cart.getVisibility());
        cart.findViewById(R.id.pm).performClick();
        await(() -> dialogSays("当前余额不足，充值才能继续购买，是否去充值"));
        assertTrue(dialogSays("当前余额不足，充值才能继续购买，是否去充值"));
        assertEquals(10, balance("10001"));
        assertTrue(!owns("10001", "2001"));

        // topped up (as a paid charge would), bought: the balance pays and the user owns the beret
        ShadowDialog.getLatestDialog().dismiss();
        JsonObject toppedUp = new JsonObject();
        toppedUp.addProperty("balance", 100);
        server.store().put("wallets", "10001", toppedUp);
        cart.findViewById(R.id.pm).performClick();
        await(() -> dialogSays("购买成功"));
        assertTrue(dialogSays("购买成功"));
        assertEquals(70, balance("10001"));
        assertTrue(owns("10001", "2001"));
    }

    @Test
    public void aWornItemIsSavedAndTheEditorOpenedAgainWearsIt() throws Exception {
        PreferenceManagerLite.setString("uid", "10001");
        PreferenceManagerLite.setString("token", "t-10001");
        JsonObject session = new JsonObject();
        session.addProperty("uid", "10001");
        server.store().put("sessions", "t-10001", session);
        JsonObject beret = new JsonObject();
        beret.addProperty("goodsId", "2001");
        beret.addProperty("goodsName", "Red beret");
        beret.addProperty("unit", "f_hat_2");
        beret.addProperty("tabId", "3");
        beret.addProperty("gender", "F");
        beret.addProperty("isShow", 1);
        beret.addProperty("willExpire", 0);
        com.google.gson.JsonArray owned = new com.google.gson.JsonArray();
        owned.add(beret);
        JsonObject mine = new JsonObject();
        mine.add("goods", owned);
        server.store().put("virtualMineGoods", "10001", mine);
        preload();
        // the figure's scene and idle action, as the preload's downloads leave them on the device
        File root = new File(VirtualConfig.getRootDir());
        new File(root, "f_daiji").mkdirs();
        new File(root, "f_scene").mkdirs();
        Files.write(new File(root, "f_scene/config.json").toPath(), "{\"scene\":\"f_scene\"}".getBytes(StandardCharsets.UTF_8));

        // the user puts on the beret, which is the user's own, and saves
        ActivityController<VirtualEditActivity> editor = openEditor();
        VirtualEditActivity activity = editor.get();
        tapTheBeretInTheMall(activity);
        activity.findViewById(R.id.bs_).performClick();
        await(() -> activity.findViewById(R.id.bsz).getVisibility() == View.GONE);
        assertNotNull("the figure was not saved", server.store().find("virtualHallImages", "10001"));
        JsonObject current = server.store().find("virtualHallImages", "10001").getAsJsonObject("current");
        assertTrue(current.toString(), current.get("screenShot").getAsString().contains("/s3/"));
        assertEquals("F", current.get("currentGender").getAsString());
        editor.pause().stop().destroy();

        // read back: the editor opened again dresses the figure in the beret
        // the figure the engine is told to draw (the editor gives its own figure no uid, so it goes as edit_other_tmp)
        File role = new File(root, "edit_other_tmp/config.json");
        role.delete();
        editor = openEditor();
        await(role::exists);
        String dressed = new String(Files.readAllBytes(role.toPath()), StandardCharsets.UTF_8);
        assertTrue(dressed, dressed.contains("f_hat_2") && dressed.contains("f_hair_1"));
        editor.pause().stop().destroy();
    }
}
