// Stand-in for the native media recorder, which is not in this build. No encoder or mixer runs here, so what
// onCapEs / onCapAAC bring is not muxed: the recorder begun on the capture source writes the segments that the
// synthesis engine's stand-in (STEntry) hands it, each cut to its range from its own encoded tracks (mp4parser).
// The cut is real; filters, rotation, effects and background music do not reach the file.
package com.utils.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media engine's recorder: after init with a listener and begin with the target's settings
 * (UrlAttr), encoded video (onCapEs), audio (onCapAAC, after set_extra) and the end (cap_eof)
 * go into the file; the listener hears completion or errors.
 */
public class BaseRecord {

    public static final int ERROR_WRITE = -1;

    /** The engine's capture source, which the app's recorders record from (UrlAttr m_pUrl). */
    static final String CAPTURE_URL = "capvideo";

    private static BaseRecord capture;

    public interface record_listen {
        void onRecordComplete();

        void onRecordErr(int errCode, int errSub);
    }

    private record_listen listener;
    private String dstUrl;
    private final List<Object[]> segments = new ArrayList<>();

    public int init(record_listen listener) {
        this.listener = listener;
        return 0;
    }

    public int begin(int type, UrlAttr attr) {
        UrlAttr.Url_Attr_Info info = attr.query_info();
        if (info.m_pTrsDstUrl == null || info.m_pTrsDstUrl.isEmpty()) {
            return ERROR_WRITE;
        }
        dstUrl = info.m_pTrsDstUrl;
        if (CAPTURE_URL.equals(info.m_pUrl)) {
            synchronized (BaseRecord.class) {
                capture = this;
            }
        }
        return 0;
    }

    /** The recorder begun on the capture source, or null. */
    public static synchronized BaseRecord capturing() {
        return capture;
    }

    /** Takes the part of url from startMs to endMs (the whole file when endMs is not after startMs). */
    public synchronized void addSegment(String url, int startMs, int endMs) {
        segments.add(new Object[]{url, startMs, endMs});
    }

    public int onCapEs(ByteBuffer data, int size, long pts, long dts, int flag) {
        return 0;
    }

    public int onCapAAC(ByteBuffer data, int offset, int size, long pts, int flag) {
        return 0;
    }

    public void set_extra(ByteBuffer data, int size) {
    }

    /**
     * The end of the capture: the segments go into the file, then the listener hears how it went
     * on the main thread, where the app's listeners show it.
     */
    public void cap_eof() {
        final record_listen l = listener;
        boolean written;
        try {
            write();
            written = true;
        } catch (IOException | RuntimeException e) {
            Log.w("BaseRecord", "the capture could not be written to " + dstUrl, e);
            written = false;
        }
        final boolean complete = written;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (complete) {
                    l.onRecordComplete();
                } else {
                    l.onRecordErr(ERROR_WRITE, 0);
                }
            }
        });
    }

    private synchronized void write() throws IOException {
        if (segments.isEmpty()) {
            throw new IOException("nothing captured");
        }
        Map<String, List<Track>> parts = new LinkedHashMap<>();
        List<Track> opened = new ArrayList<>();
        try {
            for (Object[] segment : segments) {
                Movie source = MovieCreator.build((String) segment[0]);
                opened.addAll(source.getTracks());
                int startMs = (Integer) segment[1];
                int endMs = (Integer) segment[2];
                // Video starts on the key frame at or before the range start; every track is cut at that time.
                double start = keyFrameTime(source, startMs / 1000.0);
                double end = endMs > startMs ? endMs / 1000.0 : Double.MAX_VALUE;
                for (Track track : source.getTracks()) {
                    List<Track> list = parts.get(track.getHandler());
                    if (list == null) {
                        list = new ArrayList<>();
                        parts.put(track.getHandler(), list);
                    }
                    list.add(new ClippedTrack(track, sampleAt(track, start), sampleAt(track, end)));
                }
            }
            Movie cut = new Movie();
            for (List<Track> list : parts.values()) {
                cut.addTrack(list.size() == 1 ? list.get(0) : new AppendTrack(list.toArray(new Track[0])));
            }
            Container file = new DefaultMp4Builder().build(cut);
            try (FileOutputStream out = new FileOutputStream(dstUrl)) {
                file.writeContainer(out.getChannel());
            }
        } finally {
            for (Track track : opened) {
                track.close();
            }
        }
    }

    private static double keyFrameTime(Movie movie, double seconds) {
        double result = seconds;
        for (Track track : movie.getTracks()) {
            long[] sync = track.getSyncSamples();
            if (sync == null || sync.length == 0) {
                continue;
            }
            double keyTime = 0;
            for (long sample : sync) {
                double time = timeOf(track, (int) sample - 1);
                if (time > seconds) {
                    break;
                }
                keyTime = time;
            }
            result = Math.min(result, keyTime);
        }
        return result;
    }

    private static double timeOf(Track track, int sample) {
        long[] durations = track.getSampleDurations();
        long units = 0;
        for (int i = 0; i < sample && i < durations.length; i++) {
            units += durations[i];
        }
        return (double) units / track.getTrackMetaData().getTimescale();
    }

    /** The first sample that starts at or after seconds. */
    private static long sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        long units = 0;
        for (int i = 0; i < durations.length; i++) {
            if (units / timescale >= seconds) {
                return i;
            }
            units += durations[i];
        }
        return durations.length;
    }

    public void release() {
        listener = null;
        synchronized (BaseRecord.class) {
            if (capture == this) {
                capture = null;
            }
        }
        synchronized (this) {
            segments.clear();
        }
    }
}
