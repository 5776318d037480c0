package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/** Resources handed to a game layer (a finger effect's particle images and their plists), as JSON. */
public class MTLayerResourceInfo {
    public List<ResinfosBean> resinfos = new ArrayList<>();

    public static String serialInfo(MTLayerResourceInfo info) {
        return info == null ? null : MTJSONUtils.toJson(info);
    }

    public static class ResinfosBean {
        public String res_id;
        public int res_type;
        public String res_path;
        public String res_plist;

        public ResinfosBean(String id, int type, String path, String plist) {
            res_id = id;
            res_type = type;
            res_path = path;
            res_plist = plist;
        }
    }
}
