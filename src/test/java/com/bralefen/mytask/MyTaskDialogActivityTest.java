/*
 * Drives a game room's more menu into the task panel and checks the title of the panel's first
 * task group. setUp points the app at a StandInServer and seeds a uid, a token and the app-list
 * permission before any room opens. The test then opens a game-feed room and clicks through the
 * menu dialog. It captures the intent that click starts, builds MyTaskDialogActivity from it, and
 * waits until the fragment's list holds two rows.
 */
package com.bralefen.mytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.dialog.AppListPermissionMgr;
import com.bralefen.detail.LiveRoom;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The task panel over a game room, from the more menu's task cell: the room's task groups from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTaskDialogActivityTest {

    /**
     * Started in each setUp and stopped in tearDown, so every test gets its own server instance.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        AppListPermissionMgr.Companion.setAllowed(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGameRoomsTaskCellOpensTheRoomsTasks() throws Exception {
        PlayView playView = LiveRoom.playView(LiveRoom.open(LiveRoom.gameFeed()).get());
        playView.bottomView.moreBtnContainer.performClick();
        // Runs the main-looper work posted by the click, so the menu dialog exists before
        // ShadowDialog.getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.d8f).performClick();
        Intent opened = null;
        Intent next;
        // Robolectric only records started intents and launches nothing, so the loop drains them
        // all and keeps the last one aimed at MyTaskDialogActivity; if none matches, opened stays
        // null.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (MyTaskDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened = next;
            }
        }
        // Builds the activity by hand from the captured intent, since the click itself never ran
        // it.
        MyTaskDialogActivity panel = Robolectric.buildActivity(MyTaskDialogActivity.class, opened).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) panel.getSupportFragmentManager()
                .findFragmentById(R.id.a2j).getView()).getChildAt(0);
        // Rows appear only after the server answers, so the test waits on LiveRoom.until for
        // exactly two children instead of reading the list right after setup.
        LiveRoom.until(() -> list.getChildCount() == 2);
        assertEquals("Daily tasks", ((TextView) list.getChildAt(0).findViewById(R.id.dqg)).getText().toString());
    }
}
