package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A startup script for the cocos render: the screen and the list of games with their layers, as
 * JSON (serialGameInfo) in the form MTCocos2dxRender.loadStartupScript reads ("game_list",
 * "game_path", ...).
 */
public class MTCocosGameInfo {
    public String version;
    public float screen_desity;
    public int screen_width;
    public int screen_height;
    public List<GameListBean> game_list = new ArrayList<>();

    public void setVersion(String version) {
        this.version = version;
    }

    public static String serialGameInfo(MTCocosGameInfo info) {
        return info == null ? null : MTJSONUtils.toJson(info);
    }

    public static class GameListBean {
        public int game_type;
        public int game_subtype;
        public int game_runid;
        public String game_id;
        public String game_name;
        public String game_path;
        public int frameRate;
        public int game_interval;
        public List<GameLayersBean> game_layers = new ArrayList<>();

        public static class GameLayersBean {
            public String game_layer_id;
            public String game_layer_name;
            public int game_layer_runid;
            public int game_layer_type;
            public int game_event_type;
            public String game_layer_attr;
        }
    }
}
