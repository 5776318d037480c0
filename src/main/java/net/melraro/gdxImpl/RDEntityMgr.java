/*
 * Holds an ordered list of RDEntity objects and passes each lifecycle, rendering, physics and
 * editing call to all of them in insertion order. Each frame, update first advances every entity's
 * time, then works out which detection data the entities need, asks the listener from init for it
 * and hands the same buffer to every entity. init must be called before update whenever any entity
 * uses face tracking, since the listener is read there.
 */
package net.melraro.gdxImpl;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

public class RDEntityMgr {
    private static final String TAG = "RDEntityMgr";
    /**
     * Entities in insertion order; duplicates are kept and every call visits them in this order.
     */
    private ArrayList<RDEntity> m_list;
    private RDEngineListen m_listen = null;

    public RDEntityMgr() {
        m_list = new ArrayList<>();
    }

    public void addEntity(RDEntity entity) {
        m_list.add(entity);
    }

    /**
     * Disposes every entity but keeps them in the list.
     */
    public void dispose() {
        for (RDEntity item : m_list) {
            item.dispose();
        }
    }

    public void entityRenderBefore() {
        for (RDEntity item : m_list) {
            item.entityRenderBefore();
        }
    }

    public void entityRenderEnd() {
        for (RDEntity item : m_list) {
            item.entityRenderEnd();
        }
    }

    /**
     * Bit 1 is set when any entity uses vertex update, pose drive or expression drive; no other
     * bit is set here, so the result is 0 or 1.
     */
    public int getDetectStyle() {
        int style = 0;
        for (RDEntity item : m_list) {
            if (item.isFaceMeshUpdate() || item.isPoseTransDrive() || item.isExpressionDrive()) {
                // face mesh detection
                style |= 1;
            }
        }
        return style;
    }

    public RDEntity getEntityFromIdx(int idx) {
        RDEntity entity = null;
        // Only the upper bound is checked; a negative index reaches ArrayList.get, which throws.
        if (idx < m_list.size()) {
            entity = m_list.get(idx);
        }
        return entity;
    }

    public RDEntity getEntityFromName(String name) {
        // Returns the first entity whose name matches.
        for (RDEntity item : m_list) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made through it affect this manager.
     */
    public ArrayList<RDEntity> getEntityList() {
        return m_list;
    }

    public int getSize() {
        return m_list.size();
    }

    public void init(RDEngineListen listen) {
        m_listen = listen;
    }

    public void physicalUpdateBefore() {
        for (RDEntity item : m_list) {
            item.updateBefore();
        }
    }

    public void physicalUpdateEnd() {
        for (RDEntity item : m_list) {
            item.updateEnd();
        }
    }

    // For Editing
    public void resetOrigin() {
        for (RDEntity item : m_list) {
            item.resetOrigin();
        }
    }

    public void rotateY(float offset) {
        for (RDEntity item : m_list) {
            item.rotateY(offset);
        }
    }

    public void scale(float scale) {
        for (RDEntity item : m_list) {
            item.scale(scale);
        }
    }

    public void setMaterialTexture(String texpath) {
        for (RDEntity item : m_list) {
            item.setMaterialTexture(texpath);
        }
    }

    public void translateX(float offset) {
        for (RDEntity item : m_list) {
            item.translateX(offset);
        }
    }

    public void translateXY(float xOffset, float yOffset) {
        for (RDEntity item : m_list) {
            item.translateXY(xOffset, yOffset);
        }
    }

    public void translateY(float offset) {
        for (RDEntity item : m_list) {
            item.translateY(offset);
        }
    }

    /**
     * Returns 1 when face data is needed but the listener has none this frame, the first negative
     * entity result, or otherwise the last entity's result.
     */
    public int update(float deltaTime) {
        for (RDEntity item : m_list) {
            item.updateTime(deltaTime);
        }

        // update json
        int listenStyle = getDetectStyle();
        int ret = 0;
        for (int i = 0; i < RDConstant.DETECT_ARRAY.length; i++) {
            int style = RDConstant.DETECT_ARRAY[i];
            // Each DETECT_ARRAY entry is masked with the needed bits; for example entry 1 with
            // style 1 gives 1, so that buffer is requested.
            int updateStyle = style & listenStyle;

            if (0 != updateStyle) {
                byte[] buf = m_listen.getRequireMsg(updateStyle);
                if (null == buf) {
                    LogDebug.i(TAG, "not get buf style is: " + updateStyle);
                    // Missing face data stops the whole update with 1; a missing buffer for any
                    // other style only skips that style.
                    if (updateStyle == 1) {
                        return 1;
                    }
                    continue;
                }
                // Every entity receives the same buffer; the first negative result aborts the
                // remaining entities and styles.
                for (RDEntity item : m_list) {
                    ret = item.updateJson(updateStyle, buf);
                    if (ret < 0) {
                        return ret;
                    }
                }
            }
        }

        return ret;
    }
}
