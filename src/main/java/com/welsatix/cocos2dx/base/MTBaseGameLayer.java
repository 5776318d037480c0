/*
 * Common base for game layers, holding the render the layer draws through, a layer id taken at
 * construction, a layer type, and the listener that subclasses notify. Each constructor sets just
 * one of the two render fields and leaves the other null, which is why subclasses check
 * m_MTCocosRender before using it. The lifecycle methods here only store the listener or return 0,
 * and subclasses override them to add native calls.
 */
package com.welsatix.cocos2dx.base;

import com.welsatix.ogre.MTOgreRender;
import com.welsatix.utils.MTLog;

import org.cocos2dx.lib.MTCocos2dxRender;

public abstract class MTBaseGameLayer {
    private static final String TAG = "MTBaseGameLayer";
    protected int m_RunState = 0;
    /**
     * Taken from the Cocos layer counter in both constructors, so Ogre-backed layers share that
     * same numbering.
     */
    protected final int m_LayerId;          // layer id
    public static final int MT_LAYER_TYPE_NONE = 0;
    public static final int MT_LAYER_TYPE_DOODLE = 1;
    public static final int MT_LAYER_TYPE_MAGICPROPS = 2;
    public static final int MT_LAYER_TYPE_GESTURE = 3;
    protected int m_LayerType = MT_LAYER_TYPE_NONE;

    protected MTOgreRender m_OgreRender;
    protected MTCocos2dxRender m_MTCocosRender;
    protected MTBaseGameListener m_Listener;

    /**
     * Notification id bases, spaced 0x10 apart from MAGICPROPS onward, with doodle sharing 0x3000
     * with the base range; subclasses add small offsets, for example 0x3010 + 1 = 0x3011 for
     * magic-props init.
     */
    protected static final int MT_BASEGAME_NOTIFY_DEFAULT = 0x3000;
    protected static final int MT_DOODLE_NOTIFY_DEFAULT = 0x3000;
    protected static final int MT_MAGICPROPS_NOTIFY_DEFAULT = 0x3000+0x10;
    protected static final int MT_GESTURE_NOTIFY_DEFAULT = 0x3000+0x20;
    protected static final int MT_FINGERGAME_NOTIFY_DEFAULT = 0x3000+0x30;
    protected static final int MT_SENSOR_NOTIFY_DEFAULT = 0x3000+0x40;
    protected static final int MT_FRUITCUT_NOTIFY_DEFAULT = 0x3000+0x50;


    public MTBaseGameLayer(MTOgreRender render) {
        m_OgreRender = render;
        m_LayerId = MTCocos2dxRender.getLayerIndex();
        MTLog.i(TAG, "ogre layer id:" + m_LayerId);
    }

    public MTBaseGameLayer(MTCocos2dxRender render) {
        m_MTCocosRender = render;
        m_LayerId = MTCocos2dxRender.getLayerIndex();
        MTLog.i(TAG, "cocos layer id:" + m_LayerId);
    }

    public void setLayerType(int type) {
        m_LayerType = type;
    }

    public int getLayerType() {
        return m_LayerType;
    }

    public void release() {

    }

    /**
     * Only stores the listener, and initInfo is ignored at this level.
     */
    public int init(String initInfo, MTBaseGameListener listener) {
        m_Listener = listener;
        return 0;
    }

    public int init(String info) {
        return 0;
    }

    public int setGameListener(MTBaseGameListener listener) {
        m_Listener = listener;
        return 0;
    }

    public int start() {
        return 0;
    }

    public int stop() {
        return 0;
    }

    /**
     * Builds the same single-game, layerless script as
     * MTMagicPropsGameLayer.getDefaultStartupScript, except that the game id is 10000182.
     */
    public static MTCocosGameInfo getStartupScript() {
        MTCocosGameInfo info = new MTCocosGameInfo();
        info.setVersion("1.2");
        info.screen_desity = 2.625f;
        info.screen_width = 1080;
        info.screen_height = 1920;
        MTCocosGameInfo.GameListBean bean = new MTCocosGameInfo.GameListBean();
        bean.game_type = 1;
        bean.game_subtype = 0;
        bean.game_runid = MTCocos2dxRender.getGameIndex();
        bean.game_id = "10000182";
        bean.game_name = "magicrender";
        bean.game_path = "";
        bean.frameRate = 16;
        bean.game_interval = 0;
        info.game_list.add(bean);
        return info;
    }
}
