/*
 * Opens a game live room against StandInServer and taps the bottom bar's more button. It then
 * checks that the shown dialog holds a WatchTopMoreMenuView with entries and that clicking an
 * entry dismisses the dialog. The server is started before the test and stopped after it.
 */
package com.bralefen.detail.refactor.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.LiveRoom;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A game room's "more" menu (LiveMoreMenuView), from the room's bottom bar as the game mode shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMoreMenuViewTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theBottomBarsMoreButtonOpensTheMenuAndAnEntryClosesIt() throws Exception {
        // The room is opened from the game feed and its PlayView fetched, so the more button
        // pressed is the one the game mode lays out.
        PlayView playView = LiveRoom.playView(LiveRoom.open(LiveRoom.gameFeed()).get());
        playView.bottomView.moreBtnContainer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, so the menu must be the last
        // dialog the tap opened.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The entries are found inside the dialog by the menu's layout id.
        WatchTopMoreMenuView entries = menu.findViewById(R.id.eyi);
        assertTrue(entries.getChildCount() > 0);

        // Only the first entry is clicked. Whichever entry that is, the click has to close the
        // menu.
        entries.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }
}
