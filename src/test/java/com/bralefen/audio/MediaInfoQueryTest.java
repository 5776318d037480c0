/*
 * Checks that MediaInfoQuery.parse reads a file's tracks from the media extractor. It then exposes
 * the video size, the rotation flag and angle, and the duration of the longer track in
 * milliseconds. It also checks that parse reports failure for a path that has nothing registered.
 */
package com.bralefen.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoQueryTest {

    @Test
    public void readsSizeRotationAndTheLongerStreamOfAFile() {
        String path = "/sdcard/record.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        video.setLong(MediaFormat.KEY_DURATION, 12_345_600L);
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 12_000_000L);
        // The shadow extractor serves these two tracks for this path; without them parse would
        // find nothing, as in the second test.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[16]);

        MediaInfoQuery query = new MediaInfoQuery();
        assertEquals(0, query.parse(path));
        // Width and height come back as stored even with rotation 90; nothing swaps them.
        assertEquals(720, query.getWidth());
        assertEquals(1280, query.getHeight());
        assertTrue(query.hasRotation());
        assertEquals(90, query.getRotation());
        // 12,345,600 µs of video beats 12,000,000 of audio and truncates to 12345 ms, not rounding
        // up to 12346.
        assertEquals(12345, query.getDurationMs());
    }

    @Test
    public void aFileThatCannotBeReadFails() {
        // No track is registered for this path, so parse returns -1 instead of 0.
        assertEquals(-1, new MediaInfoQuery().parse("/sdcard/missing.mp4"));
    }
}
