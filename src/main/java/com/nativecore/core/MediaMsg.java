package com.nativecore.core;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads the streams of a media file. GetOnlyInfo describes them as JSON in the layout the media
 * engine uses: "format" with nb_streams and duration (seconds), and "streams0", "streams1" ...
 * with codec_type (audio, video, subtitle), duration, width, height and tags.rotate.
 */
public class MediaMsg {

    /** The JSON description, or the text "NULL" when the file cannot be read or has no streams. */
    public String GetOnlyInfo(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int count = extractor.getTrackCount();
            if (count == 0) {
                return "NULL";
            }
            JSONObject json = new JSONObject();
            double longest = 0;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                JSONObject stream = new JSONObject();
                stream.put("codec_type", codecType(mime));
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    double sec = format.getLong(MediaFormat.KEY_DURATION) / 1_000_000.0;
                    stream.put("duration", sec);
                    longest = Math.max(longest, sec);
                }
                if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                    stream.put("width", format.getInteger(MediaFormat.KEY_WIDTH));
                }
                if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    stream.put("height", format.getInteger(MediaFormat.KEY_HEIGHT));
                }
                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                    stream.put("tags", new JSONObject().put("rotate", format.getInteger(MediaFormat.KEY_ROTATION)));
                }
                json.put("streams" + i, stream);
            }
            json.put("format", new JSONObject().put("nb_streams", count).put("duration", longest));
            return json.toString();
        } catch (IOException | IllegalArgumentException | JSONException e) {
            return "NULL";
        } finally {
            extractor.release();
        }
    }

    private static String codecType(String mime) {
        if (mime == null) {
            return "data";
        }
        if (mime.startsWith("audio/")) {
            return "audio";
        }
        if (mime.startsWith("video/")) {
            return "video";
        }
        return mime.startsWith("text/") || mime.contains("subrip") ? "subtitle" : "data";
    }
}
