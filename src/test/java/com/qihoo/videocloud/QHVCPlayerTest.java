/*
 * Tests QHVCPlayer on Robolectric's shadow MediaPlayer. One test gives a URL with registered media
 * info, which prepares, starts from its prepared callback, reports info and pauses. The other
 * gives a URL with no registered info, which must end in exactly one error tagged with the
 * player's own id. Callbacks arrive on the main looper, so each test idles it after prepareAsync
 * before asserting.
 */
package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QHVCPlayerTest {

    @Test
    public void playableSourcePreparesThenStartsAndReportsPlayStart() {
        String url = "http://127.0.0.1/video/ok.mp4";
        // The shadow can only play sources with registered media info; this one lasts 10000 ms and
        // has a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final QHVCPlayer player = new QHVCPlayer(RuntimeEnvironment.getApplication());
        final List<Integer> infos = new ArrayList<>();
        final boolean[] prepared = {false};
        // start is called from inside the prepared callback, so a single idle of the looper covers
        // both preparing and starting.
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                prepared[0] = true;
                player.start();
            }
        });
        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int playerId, int what, int extra) {
                // Every info callback must carry this player's id.
                assertEquals(player.getPlayerId(), playerId);
                infos.add(what);
            }
        });
        Map<String, Object> options = new HashMap<>();
        options.put("com.qihoo.videocloud.QHVCPlayer.mute", true);
        player.setDataSource(1, url, "short_video", options);
        // prepareAsync returns at once. The callbacks only run when the main looper is idled on
        // the next line.
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prepared[0]);
        // Info code 2001 must be among those reported while preparing and starting.
        assertTrue(infos.contains(2001));
        assertFalse(player.isPaused());
        // The pause state is checked on both sides of pause, to show that pause is what changes
        // it.
        player.pause();
        assertTrue(player.isPaused());
        player.release();
    }

    @Test
    public void unplayableSourceIsReportedAsAnErrorOfThisPlayer() {
        final QHVCPlayer player = new QHVCPlayer(RuntimeEnvironment.getApplication());
        final List<Integer> errorsFrom = new ArrayList<>();
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int playerId, int errno, int detail) {
                errorsFrom.add(playerId);
                // Returning false from the error callback is part of what this test exercises.
                return false;
            }
        });
        // No media info is registered for this URL, so the shadow player has nothing to play.
        player.setDataSource(0, "http://127.0.0.1/live/missing.flv", "live", null);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errorsFrom.size());
        assertEquals((int) player.getPlayerId(), (int) errorsFrom.get(0));
        // start after the failure must not add a second error, so the count stays at 1.
        player.start();
        assertTrue(errorsFrom.size() == 1);
    }
}
