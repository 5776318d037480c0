package com.bralefen.vipclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.cover.CoverActivity;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.Statistics;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * What the app fetches once its main screen is up, for user 3001 who starts it from the start
 * screen: the equipment list, the VIP club's resources and the user's level-up notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenResourcesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PrivatePolicyManager.getInstance().reset();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    /** As CoverActivityTest: the start leaves the statistics id and child mode a new process would not have. */
    @After
    public void tearDown() throws Exception {
        server.stop();
        Statistics.statisticsId = "";
        Field mode = ChildModeDialogHelper.class.getDeclaredField("mode");
        mode.setAccessible(true);
        mode.set(null, null);
    }

    @Test
    public void theAppInFrontFetchesTheEquipmentList() throws Exception {
        server.store().put("lashouEquipment", "all", JsonParser.parseString(
                "{version: '7', equipment_pack_list: {mounts_list: [], border_list: [], medal_list: [], title_list: []}}").getAsJsonObject());
        start();
        // the list is checked five to eight minutes after the app comes to the front
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        idleUntil(() -> "7".equals(PreferenceManagerLite.getString("key_local_equipment_version")));
        assertEquals("7", PreferenceManagerLite.getString("key_local_equipment_version"));
    }

    @Test
    public void theMainScreenKeepsTheClubsResourcesAndReadsTheUsersLevelUpNotice() throws Exception {
        server.store().put("vipClub", "res", JsonParser.parseString("{vip_club: [{res_id: 'join_tip_2', res_ext: 'png', res_url: '"
                + server.baseUrl() + "/s3/vipclub/join_tip_2.png'}]}").getAsJsonObject());
        server.store().put("vipClub", "notices", JsonParser.parseString(
                "{'3001': {uid: '3001', up_content: 'Your VIP club level is now 2', res_id: 'join_tip_2', share_style: 0}}").getAsJsonObject());
        start();
        // the resources are checked a few seconds after the main screen comes up
        settle(7000);
        idleUntil(() -> PreferenceManagerLite.getVipClubResMap() != null && PreferenceManagerLite.getVipClubResMap().contains("join_tip_2"));
        assertFalse(server.store().find("vipClub", "notices").has("3001"));
    }

    /**
     * The start screen: the user agrees to the policy and refuses the permissions, so the app sets
     * itself up without them and opens the main screen.
     */
    private void start() throws Exception {
        Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        settle(1000);
        Dialog policy = ShadowDialog.getLatestDialog();
        find(policy.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.base_privacy_agree)).performClick();
        settle(500);
        ShadowActivity.PermissionsRequest asked = shadowOf(cover).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        cover.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        settle(2000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Runs the main looper for the given app time, letting the server's answers come in. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
