package com.welsatix.image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the config of a downloaded gift effect: a folder holding {@code config.json} beside the
 * effect's files. The config lists the gift's images (size, how they fit the screen, where they
 * start, frame time, PNG frames) and, for video gifts, its videos:
 * <pre>
 * {"gifts": [{"width": 750, "height": 1334, "type": 0, "start_y": 0.0,
 *             "landscape_start_y": 0.0, "portrait_start_y": 0.0, "inverse": 0,
 *             "duration": 40, "frames": ["0.png", "1.png"],
 *             "videos": [{"url": "", "name": "gift", "repeat": 1}]}]}
 * </pre>
 * Type 0 fits the image to the screen's height (landscape) or width (portrait), 1 to the shorter
 * side and 2 to the longer side. Without "frames" the folder's PNG files are the frames, by name.
 */
public class MTGiftInfoManager {

    public static final String CONFIG_NAME = "config.json";
    /** The folder or its config.json does not exist. */
    public static final int ERROR_NO_CONFIG = -23;
    /** The config cannot be read or lists no gift. */
    public static final int ERROR_BAD_CONFIG = -24;

    private String folder;
    private final List<JSONObject> gifts = new ArrayList<>();
    private List<String> frames = new ArrayList<>();
    private int repeatTimes = 1;
    private int frameIndex;
    private int playedRounds;

    /** Reads the config of a PNG-frames gift; 0 when it is usable. */
    public int initWithLocalConfig(String folder) {
        int ret = read(folder);
        if (ret != 0) {
            return ret;
        }
        JSONObject gift = gifts.get(0);
        frames = new ArrayList<>();
        JSONArray list = gift.optJSONArray("frames");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                frames.add(new File(folder, list.optString(i)).getAbsolutePath());
            }
        } else {
            String[] names = new File(folder).list((dir, name) -> name.toLowerCase().endsWith(".png"));
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    frames.add(new File(folder, name).getAbsolutePath());
                }
            }
        }
        frameIndex = 0;
        playedRounds = 0;
        return frames.isEmpty() ? ERROR_BAD_CONFIG : 0;
    }

    /** Reads the config of a video gift; 0 when it is usable. */
    public int initWithLocalVideoConfig(String folder) {
        int ret = read(folder);
        if (ret != 0) {
            return ret;
        }
        return video(0) == null ? ERROR_BAD_CONFIG : 0;
    }

    private int read(String folder) {
        release();
        File config = new File(folder == null ? "" : folder, CONFIG_NAME);
        if (folder == null || !config.isFile()) {
            return ERROR_NO_CONFIG;
        }
        try (InputStream in = new FileInputStream(config)) {
            byte[] bytes = new byte[(int) config.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            JSONArray list = new JSONObject(new String(bytes, 0, off, StandardCharsets.UTF_8)).optJSONArray("gifts");
            if (list == null || list.length() == 0) {
                return ERROR_BAD_CONFIG;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject gift = list.optJSONObject(i);
                gifts.add(gift == null ? new JSONObject() : gift);
            }
        } catch (IOException | JSONException e) {
            gifts.clear();
            return ERROR_BAD_CONFIG;
        }
        this.folder = folder;
        return 0;
    }

    private JSONObject gift(int index) {
        return index >= 0 && index < gifts.size() ? gifts.get(index) : null;
    }

    private JSONObject video(int index) {
        JSONObject gift = gift(index);
        JSONArray videos = gift == null ? null : gift.optJSONArray("videos");
        return videos == null ? null : videos.optJSONObject(0);
    }

    public String getVideoUrl(int index) {
        JSONObject video = video(index);
        return video == null ? null : video.optString("url", "");
    }

    public String getVideoName(int index) {
        JSONObject video = video(index);
        return video == null ? null : video.optString("name", "");
    }

    /** How often video part {@code part} of gift {@code index} plays (0: until stopped). */
    public int getRepeatNum(int index, int part) {
        JSONObject gift = gift(index);
        JSONArray videos = gift == null ? null : gift.optJSONArray("videos");
        JSONObject video = videos == null ? null : videos.optJSONObject(part);
        return video == null ? 0 : video.optInt("repeat", 1);
    }

    public int getGiftImageWidth(int index) {
        JSONObject gift = gift(index);
        return gift == null ? 0 : gift.optInt("width");
    }

    public int getGiftImageHeight(int index) {
        JSONObject gift = gift(index);
        return gift == null ? 0 : gift.optInt("height");
    }

    public int getGiftImageType(int index) {
        JSONObject gift = gift(index);
        return gift == null ? 0 : gift.optInt("type");
    }

    public double getGiftImageStartY(int index) {
        JSONObject gift = gift(index);
        return gift == null ? 0 : gift.optDouble("start_y", 0);
    }

    public double getGiftLandscapeStartY(int index) {
        JSONObject gift = gift(index);
        return gift == null ? 0 : gift.optDouble("landscape_start_y", getGiftImageStartY(index));
    }

    public double getGiftPortraitStartY(int index) {
        JSONObject gift = gift(index);
        return gift == null ? 0 : gift.optDouble("portrait_start_y", getGiftImageStartY(index));
    }

    /** 0: the start is measured from the top of the screen; 1: from the bottom. */
    public int getGiftImageInverse(int index) {
        JSONObject gift = gift(index);
        return gift == null ? 0 : gift.optInt("inverse");
    }

    /** How long one PNG frame shows, in milliseconds. */
    public int getImageDurationInMS() {
        JSONObject gift = gift(0);
        return gift == null ? 0 : gift.optInt("duration", 40);
    }

    /** How often the frames play; 0 or less plays them until stopped. */
    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    /** The next PNG frame's file, or null once every round has played. */
    public synchronized String getNextImageUrl() {
        if (frames.isEmpty()) {
            return null;
        }
        if (frameIndex >= frames.size()) {
            playedRounds++;
            if (repeatTimes > 0 && playedRounds >= repeatTimes) {
                return null;
            }
            frameIndex = 0;
        }
        return frames.get(frameIndex++);
    }

    public synchronized void release() {
        gifts.clear();
        frames = new ArrayList<>();
        folder = null;
        frameIndex = 0;
        playedRounds = 0;
    }
}
