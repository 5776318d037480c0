/*
 * Runs the short-video music picker fragment inside a bare FragmentActivity, against a
 * StandInServer that is started before each test and stopped after it. The first test waits for
 * the server's list and taps two rows, waiting for each song's download before the next tap. It
 * then reads the play history from the database and checks the result the picker sets on its host.
 * The second test follows the intent the picker starts into the search activity, and the third
 * opens the category activity through its static start method. Every wait goes through waitFor,
 * which pumps the main looper, and rows are reached through row, which forces a layout first.
 */
package com.dalvalor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvalor.R;
import com.dalvalor.activity.ToffeeCameraMusicCateActivity;
import com.dalvalor.activity.ToffeeCameraMusicSearchActivity;
import com.dalvalor.db.ToffeeDatabaseManager;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.manager.ToffeeMusicControlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The short-video music picker, hosted as its (missing) caller would host it: the hot music from
 * the server stand-in, each played song downloaded and kept at the top of the play history, the
 * picked one handed back; a search that finds nothing says so; a category lists its songs.
 */
@RunWith(RobolectricTestRunner.class)
public class ToffeeSelectMusicFragmentTest {

    /**
     * Each test gets its own server: setUp creates it and calls useForApp on it before any screen
     * is built, and tearDown stops it, so no test reads data another test left behind.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void twoPlayedSongsAreInTheHistoryAndThePickedOneGoesBack() throws InterruptedException {
        // This is the only test whose host carries the start-from extra, and it is the only test
        // that expects the picker to finish the host with a result.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("INTENT_PARAM_START_FROM", "INTENT_VALUE_START_FROM_LOCALVIDEO")).setup().get();
        ToffeeSelectMusicFragment picker = new ToffeeSelectMusicFragment();
        // commitNow attaches the fragment at once, so getView on the next line already returns its
        // inflated layout and not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        RecyclerView list = picker.getView().findViewById(R.id.music_recycler_view);
        // The list fills in asynchronously from the server, so the test polls until the adapter
        // holds three items before it touches any row.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Each tap is followed by a wait until that song is cached, so sv1 is done before sv2
        // starts and the order of the history is fixed.
        row(list, 1).performClick();
        waitFor(() -> ToffeeMusicControlManager.getInstance().isMusicCached("sv1"));
        row(list, 2).performClick();
        waitFor(() -> ToffeeMusicControlManager.getInstance().isMusicCached("sv2"));
        // The history is newest first: sv2, tapped last, is at index 0 and sv1 at index 1, and two
        // taps give exactly two entries.
        List<ToffeeMusicItemBean> history = ToffeeDatabaseManager.getInstance().getPlayHistoryWrapper().getHistoryPlayList();
        assertEquals(2, history.size());
        assertEquals("sv2", history.get(0).musicid);
        assertEquals("River Song", history.get(0).title);
        assertEquals("sv1", history.get(1).musicid);

        // The use button of row 2 picks sv2, the song downloaded by the second tap.
        row(list, 2).findViewById(R.id.music_use).performClick();
        // Idling runs whatever the click posted to the main looper, including the finish and the
        // result, before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        Intent result = shadowOf(host).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("sv2", result.getStringExtra("key_mix_music_id"));
        // The returned path must name a real file on disk, which here is the downloaded copy of
        // sv2.
        assertTrue(new File(result.getStringExtra("key_mix_music_path")).isFile());
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws InterruptedException {
        // the picker's search bar: a word that no song has, sent from the keyboard
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToffeeSelectMusicFragment picker = new ToffeeSelectMusicFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        // The tap on default_layout comes before the typing, as a user opens the search bar before
        // writing in it.
        picker.getView().findViewById(R.id.default_layout).performClick();
        EditText input = picker.getView().findViewById(R.id.search_edit);
        input.setText("no such song");
        // Sending IME_ACTION_SEARCH plays the keyboard's search key. Robolectric only records the
        // activity this starts, so the next lines take the recorded intent and build the search
        // activity from it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent started = shadowOf(host).getNextStartedActivity();
        ToffeeCameraMusicSearchActivity search =
                Robolectric.buildActivity(ToffeeCameraMusicSearchActivity.class, started).setup().get();
        TextView empty = search.findViewById(R.id.empty_text);
        // The empty layout becomes visible only after the server's empty answer arrives. Then the
        // text must be the music_no_data string and the list must hold zero rows.
        waitFor(() -> search.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.music_no_data), empty.getText().toString());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.music_list)).getAdapter().getItemCount());
    }

    @Test
    public void aCategoryListsItsSongsFromTheServer() throws InterruptedException {
        // opened as the picker's category listener opens it (the first commit's list never shows
        // the category bar, so no tap reaches it)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The category id "1" and title "Pop" go into the intent that start sends. Robolectric
        // records that intent, and the next line builds the activity from it.
        ToffeeCameraMusicCateActivity.start(host, "1", "Pop");
        ToffeeCameraMusicCateActivity category = Robolectric.buildActivity(ToffeeCameraMusicCateActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Pop", ((TextView) category.findViewById(R.id.title_text)).getText().toString());
        RecyclerView list = category.findViewById(R.id.music_list);
        // The two songs of category "1" must appear in the server's order: Summer Wind first, then
        // City Lights.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Summer Wind", ((TextView) row(list, 0).findViewById(R.id.music_title)).getText().toString());
        assertEquals("City Lights", ((TextView) row(list, 1).findViewById(R.id.music_title)).getText().toString());
    }

    /**
     * Measures the list at an exact 1080 by 2400 and lays it out, because without a layout pass it
     * has no view holders. A position that still has no holder after this gives null, so the
     * itemView access fails.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls for up to 15000 ms, idling the main looper every 10 ms so that callbacks posted from
     * background work can run. The final assertion makes a timeout fail the test instead of
     * letting it go on.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
