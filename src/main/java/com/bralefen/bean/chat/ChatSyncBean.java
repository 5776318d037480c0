/*
 * Passes the sync JSON and the inherited time to the MultiSyncPull singleton and keeps the result.
 * Success means syncData is non-null.
 */
package com.bralefen.bean.chat;

import android.annotation.SuppressLint;

import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;

import org.json.JSONObject;

/**
 * The ParcelCreator lint check flags a Parcelable class without its own CREATOR, and none is
 * declared here.
 */
@SuppressLint("ParcelCreator")
public class ChatSyncBean extends BaseChat {
    public MultiSyncData syncData;

    @Override
    public boolean parseExtends(int kind, JSONObject jsonObject) {
        // Unlike ChatStream, a null object fails here. Parse exceptions are printed and also end
        // as failure.
        if(jsonObject!=null){
            try {
                syncData = MultiSyncPull.Companion.getInstance().parseSyncData(time, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(syncData!=null){
                return true;
            }
        }
       return false;
    }
}
