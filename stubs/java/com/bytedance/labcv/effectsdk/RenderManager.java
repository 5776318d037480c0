// Stand-in for the ByteDance effect SDK (com.bytedance.labcv.effectsdk.RenderManager): keeps the effect settings; no effect engine draws here.
package com.bytedance.labcv.effectsdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RenderManager {
    private final Map<Integer, Float> intensities = new HashMap<>();
    private final Set<String> composerNodes = new HashSet<>();
    private final Map<String, Float> nodeIntensities = new HashMap<>();
    private String filterPath = "";
    private boolean released;

    /** Sets the strength of one intensity type; false once released. */
    public boolean updateIntensity(int intensityType, float intensity) {
        if (released) {
            return false;
        }
        intensities.put(intensityType, intensity);
        return true;
    }

    /** Replaces the composer nodes (effect bundle paths); 0 on success. */
    public int setComposerNodes(String[] nodes) {
        if (released) {
            return -1;
        }
        composerNodes.clear();
        composerNodes.addAll(Arrays.asList(nodes));
        return 0;
    }

    /** Sets key's strength inside a node given to setComposerNodes; 0 on success. */
    public int updateComposerNodes(String node, String key, float value) {
        if (released || !composerNodes.contains(node)) {
            return -1;
        }
        nodeIntensities.put(node + "\n" + key, value);
        return 0;
    }

    /** Sets the filter resource path ("" for none). */
    public boolean setFilter(String path) {
        if (released) {
            return false;
        }
        filterPath = path;
        return true;
    }

    public void release() {
        released = true;
        intensities.clear();
        composerNodes.clear();
        nodeIntensities.clear();
    }
}
