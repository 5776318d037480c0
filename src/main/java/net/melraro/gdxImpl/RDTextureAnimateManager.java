/*
 * Loads a set of texture animations from one description string and then drives them every frame.
 * init parses the string and builds one RDTextureAnimate per entry, in list order, keeping each
 * one that starts cleanly. update hands the same model instance and frame time to every kept
 * animation in that order. dispose releases them all and empties the list, so init must come
 * before update.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

import java.util.ArrayList;
import java.util.List;

public class RDTextureAnimateManager {
    private final static String TAG = "RDTextureAnimateManager";
    
    private ArrayList<RDTextureAnimate> m_textureAnimateList = new ArrayList<RDTextureAnimate>();
    
    /**
     * Each held animation is released before the list is cleared, so none is left holding
     * resources once the list drops it.
     */
    public void dispose() {
        for (RDTextureAnimate textureAnimate : m_textureAnimateList) {
            textureAnimate.dispose();
        }
        m_textureAnimateList.clear();
    }

    /**
     * Returns the last entry's init code, or 0 when the set is empty; on the first negative code
     * it stops, but entries already added stay in the list until dispose.
     */
    public int init(String dirPath, String animateInfo) {
        int ret = 0;
        // A null result from deserialInfo is returned as a negative code.
        RDTextureAnimateInfo fileInfo = RDTextureAnimateInfo.deserialInfo(animateInfo);
        if (fileInfo == null) {
            return -1;
        }
        List<RDTextureAnimateInfo.SingleTextureAnimate> list = fileInfo.getTextureAnimateSet();
        for (RDTextureAnimateInfo.SingleTextureAnimate item : list) {
            RDTextureAnimate textureAnimate = new RDTextureAnimate();
            ret = textureAnimate.init(dirPath, item);
            if (ret < 0) {
                // The failing animation never joins the list, so this is its only release.
                textureAnimate.dispose();
                return ret;
            }
            m_textureAnimateList.add(textureAnimate);
        }
        return ret;
    }

    public void update(ModelInstance modelInstance, float dt) {
        for (RDTextureAnimate textureAnimate : m_textureAnimateList) {
            textureAnimate.update(modelInstance, dt);
        }
    }
}
