package com.utils.base;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records encoded AAC audio into a file (ADTS stream): set_extra hands over the codec's
 * AudioSpecificConfig (its profile, sample rate and channels), begin opens the file, onCapAAC
 * writes each frame behind an ADTS header, reset ends the recording (the listener hears it is
 * complete). Without the codec config onCapAAC answers 3, asking for it again.
 */
public class BaseEsAACRecord {

    public static final int NEED_EXTRA = 3;

    public interface recrod_listen {
        void onRecordComplete();

        void onRecordErr(int err, int err2);
    }

    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private recrod_listen listener;
    private FileOutputStream out;
    private int profile = 2;
    private int freqIndex = 4;
    private int channels = 1;
    private boolean hasExtra;

    public int init(recrod_listen listener) {
        this.listener = listener;
        return 0;
    }

    /** The AudioSpecificConfig of the stream (at least two bytes). */
    public void set_extra(ByteBuffer extra, int length) {
        if (extra == null || length < 2) {
            return;
        }
        int b0 = extra.get(0) & 0xFF;
        int b1 = extra.get(1) & 0xFF;
        profile = b0 >> 3;
        freqIndex = ((b0 & 0x07) << 1) | (b1 >> 7);
        channels = (b1 >> 3) & 0x0F;
        hasExtra = true;
    }

    /** Opens path for the recording; sampleRate is used until the codec config tells otherwise. */
    public int begin(int audioSource, int type, int width, int height, int sampleRate, String path) {
        if (!hasExtra) {
            for (int i = 0; i < SAMPLE_RATES.length; i++) {
                if (SAMPLE_RATES[i] == sampleRate) {
                    freqIndex = i;
                }
            }
        }
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    /** Writes one AAC frame (length bytes from offset); 3 when the codec config is still missing. */
    public int onCapAAC(ByteBuffer frame, int offset, int length, long pts, int type) {
        if (out == null || frame == null || length <= 0) {
            return -1;
        }
        if (!hasExtra) {
            return NEED_EXTRA;
        }
        byte[] data = new byte[7 + length];
        int full = data.length;
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xF1;
        data[2] = (byte) (((profile - 1) << 6) | (freqIndex << 2) | (channels >> 2));
        data[3] = (byte) (((channels & 3) << 6) | (full >> 11));
        data[4] = (byte) ((full >> 3) & 0xFF);
        data[5] = (byte) (((full & 7) << 5) | 0x1F);
        data[6] = (byte) 0xFC;
        for (int i = 0; i < length; i++) {
            data[7 + i] = frame.get(offset + i);
        }
        try {
            out.write(data);
        } catch (IOException e) {
            if (listener != null) {
                listener.onRecordErr(-1, 0);
            }
            return -1;
        }
        return 0;
    }

    /** Ends the recording; the listener hears it is complete. */
    public void reset() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
        if (listener != null) {
            listener.onRecordComplete();
        }
    }

    public void release() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
        listener = null;
    }
}
