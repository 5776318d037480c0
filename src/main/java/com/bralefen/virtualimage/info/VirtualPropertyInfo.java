package com.bralefen.virtualimage.info;

import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.bralefen.virtualimage.manager.VirtualConfig;

import java.util.List;

public class VirtualPropertyInfo {

    /**
     * isMale is not used. The saved (encrypted) text is run through VirtualConfig.decryptString
     * before it is parsed as JSON.
     */
    public static VirtualPropertyInfo getVirtualPropertyInfo(String resultStr, boolean isMale) {
        return JSONUtils.fromJson(VirtualPropertyInfo.class, VirtualConfig.decryptString(resultStr));
    }

    private List<String> wears;

    private String gender;

    private String id;

    private String uid;

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    /**
     * isMale is not used; the JSON is passed through VirtualConfig.encryptString before it is
     * returned, as it is saved.
     */
    public String getJsonString(boolean isMale) {
        Gson gson = new Gson();
        return VirtualConfig.encryptString(gson.toJson(this));
    }

    public String getUid() {
        return uid;
    }

    public List<String> getWears() {
        return wears;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWears(List<String> wears) {
        this.wears = wears;
    }
}
