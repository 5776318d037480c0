/*
 * Robolectric tests that open live room 1001 of host 2001 against a fresh StandInServer and check
 * the viewers' row, which is the PlayView's userListView. Each test polls with LiveRoom.until
 * while the row fills from the server's data, then reads each row item's AuchorBean tag, taps an
 * avatar and inspects the newest dialog through ShadowDialog. The first test then reads the
 * server's store to see that the follow arrived with the viewer's nickname. The second measures
 * the card's name colour against the card's background.
 */
package com.bralefen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonParser;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

import standin.server.StandInServer;

/** The viewers' row of a live room: it shows the room's viewers, and a viewer's avatar opens their card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomViewersTest {

    /**
     * A new server for each test; its store holds the data the room loads and records what the app
     * sends back.
     */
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
    public void theViewersRowShowsTheRoomsViewersAndAViewersAvatarOpensTheirCardWhoseFollowFollows() throws Exception {
        // another user joined the room: the server holds them among its viewers, beside Top Fan (3002)
        server.store().find("roomAudiences", "1001").getAsJsonArray("viewers")
                .add(JsonParser.parseString("{\"uid\":\"3003\",\"nickname\":\"New Viewer\"}"));
        // Signs in as 3001, the user whose follows entry the test reads at the end.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        WatchesListActivity activity = LiveRoom.open(LiveRoom.feed("1001", "2001", null)).get();
        PlayView playView = LiveRoom.playView(activity);
        RecyclerView row = playView.userListView;
        // Waits for exactly two row items, each shown at a nonzero size: Top Fan (3002) and the
        // added 3003.
        LiveRoom.until(() -> row.getChildCount() == 2 && shown(row.getChildAt(0)) && shown(row.getChildAt(1)));
        // A TreeSet sorts the uids, so the assert below holds in whatever order the row lists
        // them.
        Set<String> uids = new TreeSet<>();
        View newViewer = null;
        for (int i = 0; i < 2; i++) {
            AuchorBean viewer = (AuchorBean) row.getChildAt(i).getTag();
            uids.add(viewer.uid);
            // Keeps the row item whose tag has uid 3003; the other item leaves newViewer
            // unchanged.
            newViewer = "3003".equals(viewer.uid) ? row.getChildAt(i) : newViewer;
        }
        assertEquals("[3002, 3003]", uids.toString());

        PrepareLiveActivityTest.tap(newViewer);
        // The card counts only once it is the newest dialog, it is showing, and some text in it
        // contains ID:3003.
        LiveRoom.until(() -> {
            Dialog card = ShadowDialog.getLatestDialog();
            return card != null && card.isShowing() && LiveRoom.hasText(card.getWindow().getDecorView(), "ID:3003");
        });

        // the card's Follow button shows inside the window, and a tap follows the viewer
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View follow = window.findViewById(com.ixvavan.kuaiya.R.id.bnd);
        // The button's whole rectangle must lie inside the dialog window: left and top at zero or
        // more, right and bottom edges within the window's width and height.
        int[] at = new int[2];
        follow.getLocationInWindow(at);
        assertTrue(shown(follow) && at[0] >= 0 && at[1] >= 0
                && at[0] + follow.getWidth() <= window.getWidth() && at[1] + follow.getHeight() <= window.getHeight());
        PrepareLiveActivityTest.tap(follow);
        // Polls until the store has a follows entry for 3001 that names 3003.
        LiveRoom.until(() -> server.store().find("follows", "3001") != null
                && server.store().find("follows", "3001").toString().contains("\"uid\":\"3003\""));
        // kept under the viewer's own name, which Following shows
        assertTrue(server.store().find("follows", "3001").toString().contains("{\"uid\":\"3003\",\"nickname\":\"New Viewer\"}"));
    }

    @Test
    public void aViewersCardDrawsTheirNameInAColourThatStandsOutFromTheCard() throws Exception {
        WatchesListActivity activity = LiveRoom.open(LiveRoom.feed("1001", "2001", null)).get();
        RecyclerView row = LiveRoom.playView(activity).userListView;
        // The row must hold a single item here, Top Fan, whose card this test opens.
        LiveRoom.until(() -> row.getChildCount() == 1 && shown(row.getChildAt(0)));
        PrepareLiveActivityTest.tap(row.getChildAt(0));
        LiveRoom.until(() -> ShadowDialog.getLatestDialog() != null
                && LiveRoom.hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Top Fan"));
        View card = ShadowDialog.getLatestDialog().findViewById(com.qihoo.qchatkit.R.id.root_layout);
        TextView name = card.findViewById(com.ixvavan.kuaiya.R.id.emn);
        // calculateContrast gives the luminance ratio of the two colours, from 1 to 21, and 4.5 is
        // the common minimum for normal text. The card background must be a plain ColorDrawable,
        // or the cast throws.
        assertTrue(shown(name) && androidx.core.graphics.ColorUtils.calculateContrast(name.getCurrentTextColor(),
                ((android.graphics.drawable.ColorDrawable) card.getBackground()).getColor()) >= 4.5);
    }

    /**
     * isShown alone is true for a view laid out at zero size, so width and height must also be
     * positive.
     */
    private static boolean shown(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }
}
