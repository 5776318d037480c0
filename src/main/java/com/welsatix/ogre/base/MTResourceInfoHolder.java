package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/** The resources an Ogre layer shows, each a file under its id, sent to the layer as one JSON. */
public class MTResourceInfoHolder {
    public List<ResInfo> resinfos = new ArrayList<>();

    public void addResInfo(String id, String path) {
        resinfos.add(new ResInfo(id, path));
    }

    public static String serialInfo(MTResourceInfoHolder holder) {
        return holder == null ? null : MTJSONUtils.toJson(holder);
    }

    public static class ResInfo {
        public String res_id;
        public String res_path;

        public ResInfo(String id, String path) {
            res_id = id;
            res_path = path;
        }
    }
}
