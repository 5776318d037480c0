/*
 * Checks the privacy screen. Each permission row shows "已开启" (enabled) when the permission is
 * granted and "去设置" (go to settings) otherwise, and a tap on an ungranted row opens the app's
 * system settings page. Two tests start their own local server, stopped in finally, with account
 * 3001 stored on it, and tap a privacy switch. The hide-my-feeds switch must flip the local flag
 * and the server's profile value. The hide-from-total-rank switch must flip its own flag without
 * writing the recommend option.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Privacy settings: each permission row says whether it is granted; an ungranted row opens the app's settings; the hide-my-feeds
 * switch is kept on the user's account by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DistancePrivacyActivityTest {

    @Test
    public void showsGrantedPermissionsAndSendsTheRestToSettings() {
        // Only the camera is granted, so the camera row and the phone row show the two different
        // texts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DistancePrivacyActivity activity = Robolectric.buildActivity(DistancePrivacyActivity.class).setup().get();
        TextView camera = activity.findViewById(R.id.c1o);
        TextView phone = activity.findViewById(R.id.c1q);
        assertEquals("已开启", camera.getText().toString());
        assertEquals("去设置", phone.getText().toString());

        phone.performClick();
        // A tap on the ungranted row starts the system app-details settings action.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void hideMyFeedsIsKeptByTheServer() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start().useForApp();
        try {
            com.bralefen.manager.PreferenceManagerLite.setString("uid", "3001");
            com.bralefen.user.UserUtilsLite.setToken("token-3001");
            com.google.gson.JsonObject account = new com.google.gson.JsonObject();
            account.addProperty("uid", "3001");
            account.addProperty("nickname", "Me");
            // The stored account gives the server a record to attach the profile options to.
            server.store().put("accounts", "+8613800003001", account);
            // The starting value is read first, so the test works whichever way the flag begins.
            boolean before = com.bralefen.user.UserUtils.isHiddenFeed();
            DistancePrivacyActivity activity = Robolectric.buildActivity(DistancePrivacyActivity.class).setup().get();
            activity.findViewById(R.id.d4t).performClick();
            long end = System.currentTimeMillis() + 15000;
            // The loop polls until the local flag flips or 15 s pass, idling the main looper so
            // the request's callback can run.
            while (com.bralefen.user.UserUtils.isHiddenFeed() == before && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(!before, com.bralefen.user.UserUtils.isHiddenFeed());
            // The server keeps "Y" for hidden and "N" otherwise. For example, if before is false,
            // the tap hides the feeds and the expected value is "Y".
            assertEquals(before ? "N" : "Y", account.getAsJsonObject("profiles").get("option_hidden_feed").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void hidingFromTheTotalRankLeavesRecommendAlone() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start().useForApp();
        try {
            com.bralefen.manager.PreferenceManagerLite.setString("uid", "3001");
            com.bralefen.user.UserUtilsLite.setToken("token-3001");
            com.google.gson.JsonObject account = new com.google.gson.JsonObject();
            account.addProperty("uid", "3001");
            account.addProperty("nickname", "Me");
            server.store().put("accounts", "+8613800003001", account);
            // Both values are read before the tap so each can be compared with its state
            // afterwards.
            boolean recommend = com.bralefen.user.UserUtilsLite.isRecommendEnabled();
            boolean before = com.bralefen.user.UserUtils.isHiddenTotalRank();
            DistancePrivacyActivity activity = Robolectric.buildActivity(DistancePrivacyActivity.class).setup().get();
            activity.findViewById(R.id.d4f).performClick();
            long end = System.currentTimeMillis() + 15000;
            while (com.bralefen.user.UserUtils.isHiddenTotalRank() == before && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(!before, com.bralefen.user.UserUtils.isHiddenTotalRank());
            // time for any other request of that tap to land too
            end = System.currentTimeMillis() + 2000;
            // The loop waits up to 2 s more but stops early if option_recommend appears, so a
            // recommend write sent by the same tap would be caught by the asserts below.
            while (!account.getAsJsonObject("profiles").has("option_recommend") && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(recommend, com.bralefen.user.UserUtilsLite.isRecommendEnabled());
            assertEquals(null, account.getAsJsonObject("profiles").get("option_recommend"));
        } finally {
            server.stop();
        }
    }
}
