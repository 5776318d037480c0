/*
 * Classifies a material folder, given in path, by its config file. checkType sets type to
 * TYPE_BASE when there is no config, TYPE_NOMAL when there is one, and TYPE_MUSIC when the config
 * names a music file that exists in the folder. The private helpers run as a chain: locate the
 * config, read it into one string, then parse it as JSON, and checkMusic also fills musicPath.
 * path must be set before checkType is called.
 */
package com.dalvalor.info;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ToffeeFaceUInfo {
    public String path = null;
    public boolean isGift = false;
    public int repeatNum = 0;
    public int type = 0;
    public String musicPath = null;
    public static final int TYPE_BASE = 0;
    public static final int TYPE_MUSIC = 2;
    public static final int TYPE_NOMAL = 1;

    /**
     * Adds a separator only when the folder lacks a trailing one, so "/a/b" and "/a/b/" both give
     * "/a/b/config". Returns null for an empty folder or a missing file.
     */
    private String getConfigPath(String folder) {
        if (!TextUtils.isEmpty(folder)) {
            String configPath = folder;
            if (configPath.endsWith(File.separator)) {
                configPath = configPath + "config";
            } else {
                configPath = configPath + File.separator + "config";
            }
            if (new File(configPath).exists()) {
                return configPath;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Lines are concatenated with their line breaks dropped, and any exception yields null.
     */
    private String getConfigString(String configPath) {
        try {
            StringBuffer content = new StringBuffer("");
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(configPath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                content.append(line);
            }
            bufReader.close();
            inputReader.close();
            return content.toString();
        } catch (Exception e) {
        }
        return null;
    }

    private boolean checkMusic(String configString) {
        try {
            JSONObject json = new JSONObject(configString);
            // A missing "music" key still counts as success. With path "/a/b" and music "m.mp3",
            // musicPath becomes "/a/b/m.mp3". It is kept even when that file is absent, in which
            // case type stays TYPE_NOMAL.
            if (json.has("music")) {
                String musicName = json.getString("music");
                if (this.path.endsWith(File.separator)) {
                    this.musicPath = this.path + musicName;
                } else {
                    this.musicPath = this.path + File.separator + musicName;
                }
                if (new File(this.musicPath).exists()) {
                    this.type = TYPE_MUSIC;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when there is no config or it is not valid JSON; by then type has already been
     * set to BASE or NOMAL.
     */
    public boolean checkType() {
        type = TYPE_BASE;
        String configPath = getConfigPath(this.path);
        if (configPath != null) {
            type = TYPE_NOMAL;
            String configStr = getConfigString(configPath);
            if (!checkMusic(configStr)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
