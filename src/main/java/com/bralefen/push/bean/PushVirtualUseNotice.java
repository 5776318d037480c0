/*
 * Reads a virtual item use notice from a push JSON object, after the base class parse has run on
 * the same object.
 */
package com.bralefen.push.bean;

import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushVirtualUseNotice extends BasePushMessage implements Parcelable {
    public String uid;
    public String property;
    public String imageId;
    public String gender;
    /**
     * Created empty with the object and only appended to by parse, so parsing twice into one
     * instance keeps both sets of ids; empty ids are skipped.
     */
    public List<String> goodsIds = new ArrayList<>();
    public int expire;

    @Override
    public void parse(JSONObject jPush) {
        super.parse(jPush);
        uid = jPush.optString("uid");
        property = jPush.optString("property");
        imageId = jPush.optString("imageId");
        gender = jPush.optString("gender");
        JSONArray arr = jPush.optJSONArray("goodsIds");
        if(arr != null) {
            for(int i =0;i<arr.length();i++) {
                String goodsId = arr.optString(i);
                if(!TextUtils.isEmpty(goodsId)) {
                    goodsIds.add(goodsId);
                }
            }
        }
    }

}
