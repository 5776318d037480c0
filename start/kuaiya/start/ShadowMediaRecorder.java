package kuaiya.start;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.mp4parser.muxer.MemoryDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the device's microphone behind
 * android.media.MediaRecorder, whose Robolectric shadow keeps the settings and writes nothing. This
 * one hears silence: from start on it writes to the output file, as the time held grows (the app's
 * clock), one silent AAC-LC frame (mono, 1024 samples, ADTS-framed) per frame time at the rate set;
 * at stop the frames are put in an MPEG-4 file (mp4parser), the format and encoder the app's voice
 * recorders set. A recorder given the camera (a video) is left as Robolectric's.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {

    /** A raw AAC-LC frame of one channel holding no sound. */
    private static final byte[] SILENCE = {0x01, 0x40, 0x20, 0x07};
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private RandomAccessFile file;
    private Thread hearing;
    private long started;
    private long frames;
    private byte[] frame;

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (getCamera() != null) {
            return;
        }
        int rate = 0;
        while (RATES[rate] != getAudioSamplingRate()) {
            rate++;
        }
        int length = 7 + SILENCE.length;
        // ADTS header: MPEG-4, no CRC, AAC-LC, the rate's index, one channel, the frame's length
        frame = new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | rate << 2), (byte) (0x40 | length >> 11),
                (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC,
                SILENCE[0], SILENCE[1], SILENCE[2], SILENCE[3]};
        try {
            file = new RandomAccessFile(getOutputPath(), "rw");
            file.setLength(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = SystemClock.uptimeMillis();
        frames = 0;
        hearing = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                hear();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "microphone");
        hearing.setDaemon(true);
        hearing.start();
    }

    /** Writes the frames of the time held that are not written yet. */
    private void hear() {
        long due = (SystemClock.uptimeMillis() - started) * getAudioSamplingRate() / 1024000;
        try {
            for (; frames < due; frames++) {
                file.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (hearing == null) {
            return;
        }
        hearing.interrupt();
        try {
            hearing.join();
            hear();
            byte[] heard = new byte[(int) file.length()];
            file.seek(0);
            file.readFully(heard);
            file.close();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                new DefaultMp4Builder().build(new Movie(Arrays.asList(new AACTrackImpl(new MemoryDataSourceImpl(heard)))))
                        .writeContainer(out.getChannel());
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        hearing = null;
    }

    @Implementation
    @Override
    protected void release() {
        if (hearing != null) {
            stop();
        }
        super.release();
    }
}
