/*
 * Describes one downloadable face effect item that moves between JSON and memory, plus status
 * flags kept only in memory. fromJson and toJson use the same JSON keys, so an item written by
 * toJson can be read back by fromJson. isAvailable checks on disk whether the item's resource is
 * ready, through FaceuUtilsKt, and remembers the answer in resultCached and faceuEnabled.
 */
package com.bralefen.live.bean;

import android.text.TextUtils;

import com.bralefen.live.faceu.FaceuUtilsKt;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemData {
    public String effectId;
    public int dataType;
    public String imageNormal;
    public String url;
    public long time;
    public String extra;
    public String resourceVersion,minVersion,maxVersion;
    //status
    public boolean hidden = false;
    public boolean invalid = false;
    public boolean resultCached = false;
    public boolean faceuEnabled = false;
    //extra info
    public String itemType;
    public int faceuType;
    public CharmFaceU charmFaceU;

    /**
     * optString and optInt never throw on a missing key; they give "" or 0. The same instance is
     * returned so calls can be chained.
     */
    public ItemData fromJson(JSONObject data) {
        effectId = data.optString("texiao_id");
        imageNormal = data.optString("texiao_img_normal");
        url = data.optString("texiao_url");
        time = data.optLong("texiao_time");
        itemType = data.optString("type");
        faceuType = data.optInt("faceu_type");
        extra = data.optString("extra");
        resourceVersion = data.optString("resource_version");
        minVersion = data.optString("min_version");
        maxVersion = data.optString("max_version");
        return this;
    }

    public boolean isSpecialType() {
        return faceuType == 5;
    }

    public boolean isAvailable() {
        // The disk check runs only once per instance; after that the stored answer is returned
        // until resultCached is set back to false from outside.
        if (resultCached) {
            return faceuEnabled;
        } else {
            //check if res already downloaded.
            faceuEnabled = isSpecialType() ? FaceuUtilsKt.isFaceeffDownloaded(this) : FaceuUtilsKt.isItemResourceReady(this);
            resultCached = true;
        }
        return faceuEnabled;
    }

    public boolean isImageType(){
        return TextUtils.equals(itemType,"1");
    }

    /**
     * Returns null when the item is marked invalid or when put throws a JSONException. The hidden
     * and cache flags are not written.
     */
    public JSONObject toJson(){
        if(invalid)
            return null;
        try{
            JSONObject data = new JSONObject();
            data.put("texiao_id",effectId);
            data.put("texiao_img_normal",imageNormal);
            data.put("texiao_url",url);
            data.put("texiao_time",time);
            data.put("faceu_type",faceuType);
            data.put("min_version",minVersion);
            data.put("max_version",maxVersion);
            // type, extra and resource_version are written only when itemType is non-empty, so
            // items without a type come back from fromJson with those fields as "".
            if(!TextUtils.isEmpty(itemType)){
                data.put("type",itemType);
                data.put("extra",extra);
                data.put("resource_version",resourceVersion);
            }
            return data;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }
}
