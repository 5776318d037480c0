/*
 * Drives the song chooser dialog for live 1001 against the server. `openChooser` shows it in a
 * bare host, checks its first page is the hot songs list and waits for two rows. `askFor` clicks a
 * row's request button and confirms the dialog that opens. The tests then check the request stored
 * on the server and the toast shown, or the refusal when the room's music settings have requests
 * switched off.
 */
package com.bralefen.music.chooseasong.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.music.chooseasong.choose.hotsong.HotSongsFragment;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * A viewer's song chooser, opened as PlayView opens it: the room's hot songs from the server; a song
 * confirmed in its dialog is asked for in the room; with requests switched off the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDialogFragmentTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test's music settings and requests
     * start empty of the other's changes.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void asksForAHotSong() throws InterruptedException {
        ListView list = openChooser();
        assertEquals("Moon River", ((TextView) row(list, 0).findViewById(R.id.a58)).getText().toString());

        askFor(list, 0);
        // Requests are stored per live, keyed by liveid 1001 as passed to the chooser.
        waitFor(() -> server.store().find("selectedSongs", "1001") != null);
        JsonArray asked = server.store().find("selectedSongs", "1001").getAsJsonArray("songs");
        assertEquals("m1", asked.get(0).getAsJsonObject().get("songid").getAsString());
        // The success toast arrives only after the server replies, so it is waited for, not read
        // at once.
        waitFor(() -> "Song requested".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aRequestIsRefusedWhileTheAnchorTakesNone() throws InterruptedException {
        // `switch_allow` 0 in live 1001's music settings is what makes the server refuse requests.
        JsonObject off = new JsonObject();
        off.addProperty("switch_allow", 0);
        server.store().put("musicSettings", "1001", off);
        ListView list = openChooser();
        askFor(list, 1);
        waitFor(() -> "The anchor is not taking song requests now".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused request leaves no `selectedSongs` record at all.
        assertEquals(null, server.store().find("selectedSongs", "1001"));
    }

    /**
     * Builds and shows the chooser with anchor uid 2001 and live 1001, then idles once so the
     * dialog and its child pages are created. It waits for at least two song rows, since the tests
     * use rows 0 and 1.
     */
    private ListView openChooser() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChooseDialogFragment chooser = new ChooseDialogFragment();
        Bundle args = new Bundle();
        args.putString("uid", "2001");
        args.putString("liveid", "1001");
        chooser.setArguments(args);
        chooser.show(host.getSupportFragmentManager().beginTransaction(), "choose");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = chooser.getChildFragmentManager().findFragmentById(R.id.song_picker_pages_me);
        assertTrue(page instanceof HotSongsFragment);
        ListView list = page.getView().findViewById(R.id.a5c);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
        return list;
    }

    private static View row(ListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        // Row positions skip header views; with no convert view, each call builds a new row view.
        return adapter.getView(index + list.getHeaderViewsCount(), null, list);
    }

    /**
     * The request button opens a confirmation, taken as the latest dialog. Only its OK button
     * sends the request.
     */
    private static void askFor(ListView list, int index) {
        row(list, index).findViewById(R.id.bea).performClick();
        CustomDialogNew confirm = (CustomDialogNew) ShadowDialog.getLatestDialog();
        confirm.okButton.performClick();
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Like the other waits it gives up after 15 seconds, but it asserts the condition at the end,
     * so a timeout fails the test here.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }
}
