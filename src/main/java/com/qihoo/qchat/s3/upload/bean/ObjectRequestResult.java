/*
 * Holds the server's reply to a slice request: the upload id, file details, block count, commit
 * URL and one BlockHead per upload slot. LiveCloudBlockUploadStep1 parses it and hands it to the
 * manager. Each LiveCloudBlockUploadStep2 instance reads block_heads at its own thread index and
 * overwrites that head after every block reply, so the list is shared, changing state. toJson and
 * the Parcelable methods let the object be turned into text or moved through a Parcel.
 */
package com.qihoo.qchat.s3.upload.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectRequestResult bean.
 */

public class ObjectRequestResult implements Parcelable {
    public String tid;//uploadId
    public int scid;
    public String bucket;
    public String fname;
    public long fsize;
    public int parallel;//线程数
    public String ctime;
    public int block_num;//blocks个数
    public String commit_url;//提交的url
    public List<BlockHead> block_heads;//blocks列表

    public ObjectRequestResult() {

    }

    /**
     * Unlike BlockUploadResult.fromJson, every key here is required. A missing key, a wrong type
     * or a bad array element throws, and because the catch covers any Exception the method returns
     * null rather than a half-filled object; null input returns null at once.
     */
    public static ObjectRequestResult fromJson(String json) {
        if (json == null) {
            return null;
        }
        ObjectRequestResult objectRequestResult = new ObjectRequestResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            objectRequestResult.tid = jsonObject.getString("tid");
            objectRequestResult.scid = jsonObject.getInt("scid");
            objectRequestResult.bucket = jsonObject.getString("bucket");
            objectRequestResult.fname = jsonObject.getString("fname");
            objectRequestResult.fsize = jsonObject.getLong("fsize");
            objectRequestResult.parallel = jsonObject.getInt("parallel");
            objectRequestResult.ctime = jsonObject.getString("ctime");
            objectRequestResult.block_num = jsonObject.getInt("block_num");
            objectRequestResult.commit_url = jsonObject.getString("commit_url");

            // An empty array gives an empty list. Heads keep the server's order, which matters
            // because LiveCloudBlockUploadStep2 looks its head up by thread index.
            JSONArray blocks = jsonObject.getJSONArray("block_heads");
            if (blocks != null) {
                List<BlockHead> blockHeadList = new ArrayList<BlockHead>();
                int blocksLength = blocks.length();
                for (int i = 0; i < blocksLength; i++) {
                    BlockHead blockHead = new BlockHead();
                    // begin and end are inclusive byte offsets: LiveCloudBlockUploadStep2 reads
                    // end - begin + 1 bytes starting at begin.
                    blockHead.is_last_block = blocks.getJSONObject(i).getBoolean("is_last_block");
                    blockHead.next_block_url = blocks.getJSONObject(i).getString("next_block_url");
                    blockHead.bid = blocks.getJSONObject(i).getInt("bid");
                    blockHead.begin = blocks.getJSONObject(i).getLong("begin");
                    blockHead.end = blocks.getJSONObject(i).getLong("end");
                    blockHeadList.add(blockHead);
                }
                objectRequestResult.block_heads = blockHeadList;
            }
            return objectRequestResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each head is turned into text by BlockHead.toJson and parsed back into a JSONObject, so it
     * nests as an object rather than as a quoted string. block_heads must not be null here; any
     * JSONException makes the method return an empty string.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray blockHeadArray = new JSONArray();
            for (int i = 0; i < block_heads.size(); i ++) {
                JSONObject blockHeadItem = new JSONObject(block_heads.get(i).toJson());
                blockHeadArray.put(blockHeadItem);
            }
            // putOpt leaves out null strings, and fromJson would then reject the text because it
            // needs every key.
            jsonObject.putOpt("tid", tid)
                    .putOpt("scid", scid)
                    .putOpt("bucket", bucket)
                    .putOpt("fname", fname)
                    .putOpt("fsize", fsize)
                    .putOpt("parallel", parallel)
                    .putOpt("ctime", ctime)
                    .putOpt("block_num", block_num)
                    .putOpt("commit_url", commit_url)
                    .putOpt("block_heads", blockHeadArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order, so a new field has to go in at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tid);
        dest.writeInt(this.scid);
        dest.writeString(this.bucket);
        dest.writeString(this.fname);
        dest.writeLong(this.fsize);
        dest.writeInt(this.parallel);
        dest.writeString(this.ctime);
        dest.writeInt(this.block_num);
        dest.writeString(this.commit_url);
        // BlockHead is Serializable, so writeList stores each head as a serialised value.
        dest.writeList(this.block_heads);
    }

    /**
     * block_heads starts as a new list that readList fills, so it is not null after reading.
     */
    protected ObjectRequestResult(Parcel in) {
        this.tid = in.readString();
        this.scid = in.readInt();
        this.bucket = in.readString();
        this.fname = in.readString();
        this.fsize = in.readLong();
        this.parallel = in.readInt();
        this.ctime = in.readString();
        this.block_num = in.readInt();
        this.commit_url = in.readString();
        this.block_heads = new ArrayList<BlockHead>();
        // The BlockHead class loader is given so readList can load the serialised heads.
        in.readList(this.block_heads, BlockHead.class.getClassLoader());
    }

    /**
     * Lets Android rebuild the object from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<ObjectRequestResult> CREATOR = new Parcelable.Creator<ObjectRequestResult>() {
        @Override
        public ObjectRequestResult createFromParcel(Parcel source) {
            return new ObjectRequestResult(source);
        }

        @Override
        public ObjectRequestResult[] newArray(int size) {
            return new ObjectRequestResult[size];
        }
    };

    /**
     * BlockHead bean.
     */
    public static class BlockHead implements Serializable {
        public boolean is_last_block;
        public String next_block_url;
        public int bid;
        public long begin;
        public long end;

        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                // Zero bid, begin or end are written as 0, so a block starting at offset 0
                // keeps its "begin" key.
                jsonObject.putOpt("is_last_block", is_last_block)
                        .putOpt("next_block_url", next_block_url)
                        .putOpt("bid", bid)
                        .putOpt("begin", begin)
                        .putOpt("end", end);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

    }
}
