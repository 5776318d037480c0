/*
 * Holds the server's reply to one block upload: the byte range, bid and URL of the slot's next
 * block, and whether the slot is done. fromJson fills only the keys present and leaves absent ones
 * at false, null or 0. It returns null if the text is not a JSON object or a present key has the
 * wrong type, and LiveCloudBlockUploadStep2 treats that null as a failed block.
 */
package com.qihoo.qchat.s3.upload.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Block upload result bean.
 */

public class BlockUploadResult {

    /**
     * Once true, LiveCloudBlockUploadStep2 sends nothing more for this slot and asks the manager
     * to check whether every slot is done.
     */
    public boolean is_last_block;
    public String next_block_url;
    public String tid;
    public int bid;
    public long begin;
    public long end;

    public static BlockUploadResult fromJson(String json) {
        BlockUploadResult blockUploadResult = new BlockUploadResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("is_last_block")) {
                blockUploadResult.is_last_block = jsonObject.getBoolean("is_last_block");
            }
            if (jsonObject.has("next_block_url")) {
                blockUploadResult.next_block_url = jsonObject.getString("next_block_url");
            }
            if (jsonObject.has("tid")) {
                blockUploadResult.tid = jsonObject.getString("tid");
            }
            if (jsonObject.has("bid")) {
                blockUploadResult.bid = jsonObject.getInt("bid");
            }
            if (jsonObject.has("begin")) {
                blockUploadResult.begin = jsonObject.getLong("begin");
            }
            if (jsonObject.has("end")) {
                blockUploadResult.end = jsonObject.getLong("end");
            }
            return blockUploadResult;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * putOpt leaves out a null next_block_url or tid, while the boolean, bid and the two longs are
     * always written; null is returned only if a put throws.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("is_last_block", is_last_block)
                    .putOpt("next_block_url", next_block_url)
                    .putOpt("tid", tid)
                    .put("bid", bid)
                    .putOpt("begin", begin)
                    .putOpt("end", end);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
