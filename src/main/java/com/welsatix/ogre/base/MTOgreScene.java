package com.welsatix.ogre.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the scene config that the 3D engine loads: a base scene loaded from its JSON, then the
 * resource root, scene items, display settings and an optional story of timed segments, each with
 * roles and effects cut into splices.
 */
public class MTOgreScene {
    private JSONObject mScene = new JSONObject();
    private JSONObject mCurrentScene;
    private JSONObject mStory;
    private JSONObject mSegment;
    private JSONObject mSegRole;
    private JSONObject mSegEffect;

    /** Starts from the given scene JSON; returns 0, or -1 when it is missing or not a JSON object. */
    public int load(String config) {
        if (config == null || config.isEmpty()) {
            return -1;
        }
        try {
            mScene = new JSONObject(config);
            return 0;
        } catch (JSONException e) {
            return -2;
        }
    }

    public String getSceneConfig() {
        return mScene.toString();
    }

    private void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
            // keys are fixed strings and values are plain JSON values
        }
    }

    private static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            try {
                o.put(key, a);
            } catch (JSONException ignored) {
            }
        }
        return a;
    }

    public void setBaseRes(String root) {
        put(mScene, "baseRes", root);
    }

    public void setPBRProfile(int profile) {
        put(mScene, "pbrProfile", profile);
    }

    public void setDuration(float duration) {
        put(mScene, "duration", (double) duration);
    }

    public void setPosition(float x, float y, float width, float height) {
        JSONObject p = new JSONObject();
        put(p, "x", (double) x);
        put(p, "y", (double) y);
        put(p, "width", (double) width);
        put(p, "height", (double) height);
        put(mScene, "position", p);
    }

    public void setColorFade(float duration, float fadeIn, float fadeOut) {
        JSONObject f = new JSONObject();
        put(f, "duration", (double) duration);
        put(f, "fadeIn", (double) fadeIn);
        put(f, "fadeOut", (double) fadeOut);
        put(mScene, "colorFade", f);
    }

    /** Opens a scene of the given name; following items go into it. */
    public void addSceneBegin(String name) {
        mCurrentScene = new JSONObject();
        put(mCurrentScene, "name", name);
        array(mScene, "scenes").put(mCurrentScene);
    }

    /** Adds an item (a role or resource name under the base root) to the open scene. */
    public int addSceneItem(String item) {
        if (item == null || item.isEmpty()) {
            return -1;
        }
        if (mCurrentScene == null) {
            addSceneBegin("");
        }
        array(mCurrentScene, "items").put(item);
        return 0;
    }

    private JSONObject story() {
        if (mStory == null) {
            mStory = new JSONObject();
            put(mScene, "story", mStory);
        }
        return mStory;
    }

    public void storySetRepeatCnt(int count) {
        put(story(), "repeatCnt", count);
    }

    public void storySetEndDeviate(float deviate) {
        put(story(), "endDeviate", (double) deviate);
    }

    public void storyBuildSegBegin() {
        mSegment = new JSONObject();
        mSegRole = null;
        mSegEffect = null;
    }

    public void storyBuildSegEnd() {
        if (mSegment != null) {
            array(story(), "segments").put(mSegment);
        }
        mSegment = null;
        mSegRole = null;
        mSegEffect = null;
    }

    private JSONObject segment() {
        if (mSegment == null) {
            storyBuildSegBegin();
        }
        return mSegment;
    }

    public void storySetSegMagicName(String name) {
        put(segment(), "magicName", name);
    }

    public void storySetSegDuration(float duration) {
        put(segment(), "duration", (double) duration);
    }

    public void storySetSegLoop(boolean loop) {
        put(segment(), "loop", loop);
    }

    private JSONObject segItem(String name, String root, String extra, int mirror) {
        JSONObject o = new JSONObject();
        put(o, "name", name);
        put(o, "root", root);
        put(o, "extra", extra);
        put(o, "mirror", mirror);
        return o;
    }

    public void storyAddSegRole(String name, String root, String extra, int mirror) {
        mSegRole = segItem(name, root, extra, mirror);
        array(segment(), "roles").put(mSegRole);
    }

    public void storyAddSegEffect(String name, String root, String extra, int mirror) {
        mSegEffect = segItem(name, root, extra, mirror);
        array(segment(), "effects").put(mSegEffect);
    }

    /** Cuts the last added role at the time; returns -1 when no role was added. */
    public int storySegRoleAddSplice(float time, String unit, int type) {
        if (mSegRole == null) {
            return -1;
        }
        JSONObject s = new JSONObject();
        put(s, "time", (double) time);
        put(s, "unit", unit);
        put(s, "type", type);
        array(mSegRole, "splices").put(s);
        return 0;
    }

    /** Cuts the last added effect at the time; returns -1 when no effect was added. */
    public int storySegEffectAddSplice(float time, String unit) {
        if (mSegEffect == null) {
            return -1;
        }
        JSONObject s = new JSONObject();
        put(s, "time", (double) time);
        put(s, "unit", unit);
        array(mSegEffect, "splices").put(s);
        return 0;
    }
}
