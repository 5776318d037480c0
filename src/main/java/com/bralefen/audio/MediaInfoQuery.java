/*
 * Reads stream facts for a media url from the JSON text returned by the native
 * MediaMsg.GetOnlyInfo and keeps them in fields for the getters. parse must run first, since the
 * getters return zeros until then. The duration falls back to the longer of the audio and video
 * stream durations when the container gives none.
 */
package com.bralefen.audio;

import com.nativecore.core.MediaMsg;
import com.nativecore.utils.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfoQuery {

    private int videoStreamCount = 0;
    private int audioStreamCount = 0;
    private double durationSec = 0;
    private double videoDurationSec = 0;
    private double audioDurationSec = 0;

    private int width = 0;
    private int height = 0;
    private int rotation = 0;

    public boolean hasRotation() {
        return rotation != 0;
    }

    /**
     * Example: container duration 0 with audio 3.2 s and video 3.0 s gives max(3200, 3000) = 3200
     * ms; the casts drop fractions of a millisecond.
     */
    public int getDurationMs() {
        int duration = (int) (durationSec * 1000);
        if (duration <= 0) {
            int audioDuration = (int) (audioDurationSec * 1000);
            int videoDuration = (int) (videoDurationSec * 1000);
            return Math.max(audioDuration, videoDuration);
        }
        return duration;
    }

    public int getHeight() {
        return height;
    }


    public int getRotation() {
        return rotation;
    }


    public int getWidth() {
        return width;
    }


    /**
     * Returns 0 on success and -1 when the native layer answers "NULL" or the JSON cannot be read;
     * fields parsed before a JSON error keep their values.
     */
    public int parse(String url) {

        int ret = -1;
        MediaMsg ms = new MediaMsg();
        String info = ms.GetOnlyInfo(url);
        if (info.equals("NULL")) {
            LogDebug.e("mediainfoquery", "not get mediainfo");
            return ret;
        }

        try {

            JSONObject json = new JSONObject(info);

            // Without a format section or nb_streams the loop below runs zero times, yet parse
            // still returns 0.
            int numstream = 0;
            if (json.has("format")) {
                JSONObject j = json.getJSONObject("format");
                if (j.has("nb_streams")) {
                    numstream = j.getInt("nb_streams");
                }
                if (j.has("duration")) {
                    durationSec = j.getDouble("duration");
                }
            }

            for (int i = 0; i < numstream; ++i) {
                // Streams appear as top-level keys streams0, streams1 and so on; the first missing
                // index ends the scan.
                String name = "streams" + i;
                if (json.has(name)) {
                    JSONObject j = json.getJSONObject(name);
                    // getString throws when codec_type is absent, which fails the whole parse with
                    // -1.
                    String codec_type = j.getString("codec_type");
                    if (codec_type.equals("audio")) {
                        // With several audio streams the last one's duration wins; the same holds
                        // for video duration, width, height and rotation.
                        audioStreamCount++;
                        if (j.has("duration")) {
                            audioDurationSec = j.getDouble("duration");
                        }
                    } else if (codec_type.equals("subtitle")) {

                    } else if (codec_type.equals("video")) {
                        videoStreamCount++;

                        if (j.has("duration")) {
                            videoDurationSec = j.getDouble("duration");
                        }
                        if (j.has("width")) {
                            width = j.getInt("width");
                        }
                        if (j.has("height")) {
                            height = j.getInt("height");
                        }

                        if (j.has("tags")) {
                            JSONObject tags = j.getJSONObject("tags");
                            if (tags.has("rotate")) {
                                // Only a rotate tag sets rotation; without it hasRotation stays
                                // false.
                                rotation = tags.getInt("rotate");
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            ret = 0;
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
