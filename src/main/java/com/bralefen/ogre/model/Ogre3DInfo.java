package com.bralefen.ogre.model;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.welsatix.utils.MTFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded 3D gift: the engine config file of its folder and the timeline it plays. The
 * folder's config.json holds "loop", "duration" (seconds) and "animates", a list of
 * {"animationId", "time"} in play order.
 */
public class Ogre3DInfo {
    public static final String CONFIG_FILE = "config.json";

    /** Path of the engine config of the gift. */
    public String ogreFile;
    public boolean loop;
    public float duration;
    public List<Ogre3DAnimate> animates;
    public boolean isSelf;
    public RenderGiftInfo giftInfo;

    /** A gift without a positive duration has nothing to play. */
    public boolean isValid() {
        return duration > 0;
    }

    /** Reads the gift folder; null when its config is missing or malformed. */
    public static Ogre3DInfo parse(String folder, boolean isSelf, RenderGiftInfo giftInfo) {
        if (folder == null) {
            return null;
        }
        File config = new File(folder, CONFIG_FILE);
        String text = MTFileUtils.readFile(config.getAbsolutePath());
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Ogre3DInfo info = new Ogre3DInfo();
            info.ogreFile = config.getAbsolutePath();
            info.loop = json.optBoolean("loop", false);
            info.duration = (float) json.optDouble("duration", 0);
            info.isSelf = isSelf;
            info.giftInfo = giftInfo;
            JSONArray array = json.optJSONArray("animates");
            if (array != null) {
                info.animates = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject a = array.optJSONObject(i);
                    if (a != null) {
                        info.animates.add(new Ogre3DAnimate(a.optInt("animationId"), (float) a.optDouble("time", 0)));
                    }
                }
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
