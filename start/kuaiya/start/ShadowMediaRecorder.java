package kuaiya.start;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.mp4parser.muxer.MemoryDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the device's microphone and
 * camera behind android.media.MediaRecorder, whose Robolectric shadow keeps the settings and writes
 * nothing. This one hears silence and sees a blank picture: from start on it writes to the output
 * file, as the time held grows (the app's clock), one frame per frame time at the rate set. A voice
 * gets one silent AAC-LC frame (mono, 1024 samples, ADTS-framed) per frame time; at stop the frames
 * are put in an MPEG-4 file (mp4parser), the format and encoder the app's voice recorders set. A
 * recorder given a camera (ShadowCamera) gets one plain grey picture of the video size set, encoded
 * once as an H.264 key frame (jcodec), in an MPEG-4 file (jcodec's muxer) at the frame rate set,
 * without sound; at stop Robolectric's media framework, which reads no file, is told what the take
 * holds (its length, size and first picture), as the device's would read it.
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
    private MP4Muxer muxer;
    private MuxerTrack seen;

    @Implementation
    @Override
    protected void start() {
        super.start();
        try {
            file = new RandomAccessFile(getOutputPath(), "rw");
            file.setLength(0);
            if (getCamera() != null) {
                Picture blank = Picture.create(getVideoWidth(), getVideoHeight(), ColorSpace.YUV420J);
                H264Encoder encoder = H264Encoder.createH264Encoder();
                ByteBuffer encoded = encoder.encodeFrame(blank, ByteBuffer.allocate(encoder.estimateBufferSize(blank))).getData();
                frame = new byte[encoded.remaining()];
                encoded.get(frame);
                muxer = MP4Muxer.createMP4MuxerToChannel(new FileChannelWrapper(file.getChannel()));
                seen = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                        new Size(getVideoWidth(), getVideoHeight()), ColorSpace.YUV420J));
            } else {
                int rate = 0;
                while (RATES[rate] != getAudioSamplingRate()) {
                    rate++;
                }
                int length = 7 + SILENCE.length;
                // ADTS header: MPEG-4, no CRC, AAC-LC, the rate's index, one channel, the frame's length
                frame = new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | rate << 2), (byte) (0x40 | length >> 11),
                        (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC,
                        SILENCE[0], SILENCE[1], SILENCE[2], SILENCE[3]};
            }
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
        }, seen != null ? "camera" : "microphone");
        hearing.setDaemon(true);
        hearing.start();
    }

    /** Writes the frames of the time held that are not written yet. */
    private void hear() {
        long held = SystemClock.uptimeMillis() - started;
        long due = seen != null ? held * getVideoFrameRate() / 1000 : held * getAudioSamplingRate() / 1024000;
        try {
            for (; frames < due; frames++) {
                if (seen != null) {
                    seen.addFrame(Packet.createPacket(ByteBuffer.wrap(frame.clone()), frames, getVideoFrameRate(), 1, frames,
                            Packet.FrameType.KEY, null));
                } else {
                    file.write(frame);
                }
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
            if (seen != null) {
                muxer.finish();
                file.close();
                tell();
                seen = null;
                hearing = null;
                return;
            }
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

    /** Tells Robolectric's retriever and player what the take holds: its length, its size and its first picture. */
    private void tell() {
        DataSource take = DataSource.toDataSource(getOutputPath());
        long ms = frames * 1000 / getVideoFrameRate();
        ShadowMediaMetadataRetriever.addMetadata(take, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(take, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(getVideoWidth()));
        ShadowMediaMetadataRetriever.addMetadata(take, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(getVideoHeight()));
        Bitmap picture = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        // asked at 0 s, and by getFrameAtTime(), which Robolectric's retriever asks at 1 us
        ShadowMediaMetadataRetriever.addFrame(take, 0, picture);
        ShadowMediaMetadataRetriever.addFrame(take, 1, picture);
        ShadowMediaPlayer.addMediaInfo(take, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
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
