/*
 * Opens a seated user's own link controls twice against room 7001, where user 3001 sits on seat 1
 * with av_flags 0x0F. The first dialog, with the mic allowed and open, shows its mic control
 * selected; a click closes it and the server's av_flags drop from 0x0F to 0x0E. After
 * link.allowAudio(false) a second dialog shows the mic control unselected, and a click shows a
 * toast while the dialog stays open and audio stays off. Both dialogs take the same
 * LinkControlBean, so what the first changes carries into the second.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** A seated user's own link controls in a party room, shown as the room shows them, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LinkMineControlDialogTest {

    @Test
    public void theSeatedUserTurnsTheMicOffAndAMicTheHostBarredStaysOff() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            PreferenceManagerLite.setString("uid", "3001");
            UserUtilsLite.setToken("token-3001");
            JsonObject user = new JsonObject();
            user.addProperty("uid", "3001");
            JsonObject seat = new JsonObject();
            seat.addProperty("seat", 1);
            // The server's seat starts with the same flags as the LinkControlBean below, so client
            // and server agree before any click.
            seat.addProperty("av_flags", 0x0F);
            seat.addProperty("link_id", "L1");
            seat.add("user", user);
            JsonArray users = new JsonArray();
            users.add(seat);
            JsonObject room = new JsonObject();
            // The host is 2001, not the viewer, so 3001 holds an ordinary seat.
            room.addProperty("host", "2001");
            room.addProperty("v", 1);
            room.add("users", users);
            server.store().put("prooms", "7001", room);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinkControlBean link = new LinkControlBean();
            link.setUid("3001");
            link.setProomId("7001");
            link.setLiveid("live-7001");
            link.setLinkid("L1");
            link.setMode("video");
            // Same value as the seat's av_flags on the server.
            link.setFlags(0x0F); // mic and camera allowed and open

            LinkMineControlDialog controls = new LinkMineControlDialog(activity);
            controls.setData(new PRoomPermission(), link);
            controls.show();
            assertEquals(View.VISIBLE, controls.findViewById(R.id.bsn).getVisibility());
            assertEquals(View.GONE, controls.findViewById(R.id.bsq).getVisibility());
            assertTrue(controls.findViewById(R.id.b6_).isSelected());
            assertTrue(controls.findViewById(R.id.b71).isSelected()); // video mode

            controls.findViewById(R.id.b6_).performClick();
            // The click closes the dialog at once; the flag change arrives later, so
            // link.isOpenAudio() is polled.
            assertFalse(controls.isShowing());
            waitFor(() -> !link.isOpenAudio());
            // 0x0F becomes 0x0E: only the lowest bit is cleared on the server, and the camera's
            // flags stay as they were.
            assertEquals(0x0E, server.store().find("prooms", "7001").getAsJsonArray("users").get(0).getAsJsonObject().get("av_flags").getAsInt());

            // allowAudio(false) changes only the local bean; the server's av_flags are not touched
            // here.
            link.allowAudio(false); // the host barred the mic
            LinkMineControlDialog again = new LinkMineControlDialog(activity);
            again.setData(new PRoomPermission(), link);
            again.show();
            // The mic was closed by the first step and is now barred too, so its control starts
            // unselected.
            assertFalse(again.findViewById(R.id.b6_).isSelected());
            again.findViewById(R.id.b6_).performClick();
            assertEquals("管理员已关闭你的该项权限", ShadowToast.getTextOfLatestToast());
            // Unlike the first click, a barred control keeps the dialog open and leaves audio off.
            assertTrue(again.isShowing());
            assertFalse(link.isOpenAudio());
        } finally {
            server.stop();
        }
    }

    /**
     * Asserts after the loop, so a 10 s timeout fails here and not at the caller's next check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
