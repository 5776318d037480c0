package com.bralefen.detail.refactor.livefeature.proom.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.activity.ModifyProomNameActivity;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The party room's settings sheet, shown on an activity as the party room's mode shows it: the
 * rows that the user's permissions allow, the background picker and the rename screen, through
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PRoomSettingDialogTest {

    @Test
    public void aManagerPicksTheRoomsBackgroundAndRenamesTheRoom() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            PreferenceManagerLite.setString("uid", "3001");
            UserUtilsLite.setToken("token-3001");
            JsonObject record = new JsonObject();
            record.addProperty("prname", "Night talk");
            server.store().put("prooms", "7001", record);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PRoomBean room = new PRoomBean();
            room.prid = "7001";
            room.liveid = "live-7001";
            room.prname = "Night talk";
            BaseBean granted = new BaseBean();
            granted.data = "{\"permissions\": [{\"name\": \"base_info\"}, {\"name\": \"background\"}]}";
            PRoomPermission permission = new PRoomPermission();
            permission.parseData(granted);
            List<String> shown = new ArrayList<>();

            PRoomSettingDialog settings = new PRoomSettingDialog(activity);
            settings.backgroundListener = background -> shown.add(background.getId());
            settings.showRoom(room, permission, true);
            // no link management granted: its rows stay hidden; the room's own rows show
            assertEquals(View.GONE, settings.findViewById(R.id.lh).getVisibility());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.cwq).getVisibility());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.cw_).getVisibility());

            settings.findViewById(R.id.cw_).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker != settings && picker.isShowing());
            View sheet = picker.getWindow().getDecorView();
            waitFor(() -> findRecycler(sheet) != null);
            RecyclerView tiles = findRecycler(sheet);
            waitFor(() -> {
                tiles.measure(0, 0);
                tiles.layout(0, 0, 1080, 1200);
                return tiles.getChildCount() == 2;
            });
            tiles.getChildAt(0).performClick(); // previewed in the room at once
            assertEquals("31", shown.get(0));
            picker.findViewById(R.id.pz).performClick(); // saved as the room's background
            waitFor(() -> !picker.isShowing());
            assertEquals("31", server.store().find("prooms", "7001").get("background").getAsString());
            assertEquals(2, shown.size());

            settings.findViewById(R.id.cwq).performClick();
            Intent rename = shadowOf(activity).getNextStartedActivity();
            assertEquals(ModifyProomNameActivity.class.getName(), rename.getComponent().getClassName());
            ActivityController<ModifyProomNameActivity> controller = Robolectric.buildActivity(ModifyProomNameActivity.class, rename).setup();
            ModifyProomNameActivity screen = controller.get();
            EditText name = screen.findViewById(R.id.watch_proom_name_edit);
            assertEquals("Night talk", name.getText().toString());
            name.setText("  ");
            screen.findViewById(R.id.watch_proom_name_save).performClick(); // an empty name is refused here
            assertEquals("房间名不能为空", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            name.setText("Morning talk");
            screen.findViewById(R.id.watch_proom_name_save).performClick();
            waitFor(screen::isFinishing);
            assertEquals("Morning talk", server.store().find("prooms", "7001").get("prname").getAsString());
            assertEquals("Morning talk", shadowOf(screen).getResultIntent().getStringExtra("name"));
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
