package com.bralefen.imchat.model;

import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import org.json.JSONObject;

/**
 * A voice message: where it plays from (the local recording of a message still being sent, or the
 * server url, cached under a name made from the url) and how long it lasts in seconds.
 */
public class AudioInfo {
    public String url;
    public String key;
    public String fileName;
    public String localPath;
    public long duration;
    public boolean isLocal;
    public boolean isPlaying;

    /**
     * url1 is the server url (empty until the upload is done) and url2 a JSON with "path" (the
     * local recording) and "duration".
     */
    public static AudioInfo parse(String url1, String url2) {
        AudioInfo info = new AudioInfo();
        info.url = url1;
        if (!TextUtils.isEmpty(url2)) {
            try {
                JSONObject json = new JSONObject(url2);
                info.localPath = json.optString("path");
                info.duration = json.optLong("duration");
            } catch (Exception e) {
                // not a JSON: no local file and no length
            }
        }
        info.isLocal = !TextUtils.isEmpty(info.localPath);
        if (!TextUtils.isEmpty(info.url)) {
            info.key = MD5Util.md5(info.url);
            info.fileName = info.key + ".m4a";
        } else if (info.isLocal) {
            info.fileName = info.localPath.substring(info.localPath.lastIndexOf('/') + 1);
        }
        return info;
    }

    public String getFileName() {
        return fileName;
    }

    /** The recording on this device; for a received message, where its download is kept. */
    public String getLocalPath() {
        return isLocal ? localPath : getCachePath();
    }

    /** Where the server file is kept once downloaded. */
    public String getCachePath() {
        return TextUtils.isEmpty(key) ? null : FileUtilsLite.getChatDir() + key + ".m4a";
    }

    /** Plays from the server copy: a received message, or a sent one whose recording is gone. */
    public boolean isRemote() {
        return !isLocal && !TextUtils.isEmpty(url);
    }

    public boolean isPlayable() {
        return isLocal || !TextUtils.isEmpty(url);
    }

    public boolean isSameAudio(AudioInfo other) {
        if (other == null) {
            return false;
        }
        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(other.url)) {
            return TextUtils.equals(url, other.url);
        }
        return TextUtils.equals(localPath, other.localPath);
    }
}
