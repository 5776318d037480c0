/*
 * Persists lists of singers and local music entries as JSON files in a cache folder and reads them
 * back with Gson. The save methods serialize a list and pass the text to writeFile. The load
 * methods read the whole file through MusicFileController.readFileText and parse it with a
 * TypeToken, so the list element type survives parsing. Every path is rebuilt by buildCachePath
 * from the base directory, with the file name appended exactly as given.
 */
package com.bralefen.music.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.live.localfile.music.LocalMusicBean;
import com.bralefen.utils.LivingLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MusicClassSaveController {

    private static String cachePath = null;
    private static String cachePathForTest = "/musiccache";

    public static void saveSingers(ArrayList<Singer> singerdata, String fileName) {
        Gson values = new Gson();
        String json = values.toJson(singerdata);
        writeFile(json, fileName);
    }

    /**
     * Returns null when the file is absent or cannot be read, because readFileText then yields
     * null and Gson's fromJson returns null for null input.
     */
    public static ArrayList<Singer> loadSingers(String fileName) {
        Gson values = new Gson();
        String singerjsonString = MusicFileController.readFileText(buildCachePath() + fileName);
        LivingLog.logInfo("xchen", "json----------" + singerjsonString);
        ArrayList<Singer> singerdata = values.fromJson(singerjsonString, new TypeToken<ArrayList<Singer>>() {
        }.getType());
        return singerdata;
    }

    private static String buildCachePath() {
        // The field is overwritten on every call, and fileName is concatenated with no separator,
        // so callers supply any leading slash themselves.
        cachePath = MusicFileController.getBaseDir() + cachePathForTest;
        return cachePath;
    }


    public static ArrayList<LocalMusicBean> loadLocalMusics(String fileName) {
        Gson cString = new Gson();
        String cjsonString = MusicFileController.readFileText(buildCachePath() + fileName);
        LivingLog.logInfo("liuwei", "json----------" + cjsonString);
        ArrayList<LocalMusicBean> localMusics = cString.fromJson(cjsonString, new TypeToken<ArrayList<LocalMusicBean>>() {
        }.getType());
        return localMusics;
    }

    public static void writeFile(String cacheString, String fileName) {
        File f = new File(buildCachePath() + fileName);
        // An existing file is deleted and recreated before writing, so each save replaces the old
        // content. Any IOException is printed and swallowed, so the caller gets no signal. Closing
        // the BufferedWriter also closes the FileWriter beneath it.
        try {
            if (!f.exists()) {
                f.createNewFile();
            } else {
                f.delete();
                f.createNewFile();
            }
            FileWriter fw = new FileWriter(f.getAbsolutePath(), false);
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(cacheString);
            } finally {
                bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveLocalMusics(ArrayList<LocalMusicBean> localMusics, String fileName) {
        Gson values = new Gson();
        String json = values.toJson(localMusics);
        writeFile(json, fileName);
    }
}
