/*
 * Hosts a LiveFragment in a bare FragmentActivity and shows KMusicDialogFragment as its child,
 * with the app's requests answered by a StandInServer. setUp starts the server and stores the uid
 * and token before each test, and tearDown stops it, so openPanel must run after setUp. Pages
 * replace one another in the panel's song_picker_pages_me container, so every step looks up the
 * current fragment there again. Each list load is awaited with waitFor, which drains the main
 * looper until a condition holds.
 */
package com.bralefen.kmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bralefen.kmusic.fragment.KMusicMainFragment;
import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The anchor's karaoke panel over the live: the songs from the server, a picked song goes to the live
 * to be played, the "sung" tab lists the room's sung songs from the server, and search finds the
 * catalogue's songs by singer.
 */
@RunWith(RobolectricTestRunner.class)
public class KMusicDialogFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "2001");
        // The uid 2001 matches the uid argument the panel receives in openPanel.
        UserUtilsLite.setToken("token-2001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void picksASongAndListsTheSungOnes() throws InterruptedException {
        KMusicDialogFragment panel = openPanel();
        // The panel's parent is the live fragment, which is where a picked song is read back.
        LiveFragment live = (LiveFragment) panel.getParentFragment();

        Fragment main = panel.getChildFragmentManager().findFragmentById(R.id.song_picker_pages_me);
        assertTrue(main instanceof KMusicMainFragment);
        ListView songs = main.getView().findViewById(R.id.c76);
        // Counts only song rows, by taking header and footer views off the adapter's count. Three
        // rows means the server's list has arrived.
        waitFor(() -> songs.getAdapter().getCount() - songs.getHeaderViewsCount() - songs.getFooterViewsCount() == 3);
        // Position header count + 2 is the third song. Clicking its bea view makes m3 the live's
        // current music.
        songs.getAdapter().getView(songs.getHeaderViewsCount() + 2, null, songs).findViewById(R.id.bea).performClick();
        assertEquals("m3", live.getCurrentMusicName());

        // c7x opens the sung tab, which replaces the main page in the same container.
        main.getView().findViewById(R.id.c7x).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sung = panel.getChildFragmentManager().findFragmentById(R.id.song_picker_pages_me);
        assertTrue(sung instanceof SungMusicFragment);
        ListView sungList = sung.getView().findViewById(R.id.d1d);
        // The adapter can be null until the tab has loaded, so it is checked before counting.
        waitFor(() -> sungList.getAdapter() != null
                && sungList.getAdapter().getCount() - sungList.getHeaderViewsCount() - sungList.getFooterViewsCount() == 1);
        TextView name = sungList.getAdapter().getView(sungList.getHeaderViewsCount(), null, sungList).findViewById(R.id.bec);
        assertEquals("Spring Breeze", name.getText().toString());
    }

    @Test
    public void searchesTheCatalogue() throws InterruptedException {
        KMusicDialogFragment panel = openPanel();
        Fragment main = panel.getChildFragmentManager().findFragmentById(R.id.song_picker_pages_me);
        ListView songs = main.getView().findViewById(R.id.c76);
        waitFor(() -> songs.getAdapter().getCount() - songs.getHeaderViewsCount() - songs.getFooterViewsCount() == 3);
        // c7w opens the search page in the same container.
        main.getView().findViewById(R.id.c7w).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) panel.getChildFragmentManager().findFragmentById(R.id.song_picker_pages_me);
        // Setting the text is the only trigger here. The wait below expects two songs by that
        // singer.
        search.searchEdit.setText("lin yue");
        ListView found = search.getView().findViewById(R.id.d1c);
        waitFor(() -> found.getAdapter() != null
                && found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 2);
        TextView first = found.getAdapter().getView(found.getHeaderViewsCount(), null, found).findViewById(R.id.a58);
        assertEquals("Moon River", first.getText().toString());
    }

    @Test
    public void theRequestsOfARoomWithoutAnyShowTheEmptyView() throws InterruptedException {
        KMusicDialogFragment panel = openPanel();
        Fragment main = panel.getChildFragmentManager().findFragmentById(R.id.song_picker_pages_me);
        ListView songs = main.getView().findViewById(R.id.c76);
        waitFor(() -> songs.getAdapter().getCount() - songs.getHeaderViewsCount() - songs.getFooterViewsCount() == 3);
        // c7u is the requests entry, which must be shown and laid out before it is clicked.
        View requestsEntry = main.getView().findViewById(R.id.c7u);
        assertTrue(requestsEntry.isShown() && requestsEntry.getWidth() > 0);
        requestsEntry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment requests = panel.getChildFragmentManager().findFragmentById(R.id.song_picker_pages_me);
        // The requests page is also a SungMusicFragment.
        assertTrue(requests instanceof SungMusicFragment);
        View loading = requests.getView().findViewById(com.qihoo.qchatkit.R.id.loading_view);
        // Once loading_view is gone, a room without any requests shows empty_view.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, requests.getView().findViewById(com.qihoo.qchatkit.R.id.empty_view).getVisibility());
    }

    private KMusicDialogFragment openPanel() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveFragment live = new LiveFragment();
        // commitNow adds the live fragment at once, so its child fragment manager exists when the
        // panel is shown.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        KMusicDialogFragment panel = new KMusicDialogFragment();
        Bundle args = new Bundle();
        args.putString("uid", "2001");
        args.putString("liveid", "1001");
        panel.setArguments(args);
        panel.show(live.getChildFragmentManager(), "kmusic");
        // DialogFragment.show commits asynchronously. Idling the main looper lets the dialog and
        // its first page be created before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    /**
     * A local functional interface, so lambdas can be passed to waitFor.
     */
    private interface Condition {
        boolean holds();
    }

    /**
     * Polls every 10 ms for up to 15 s, idling the main looper so server results posted there are
     * applied. The final assertion fails the test if the condition never held.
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
