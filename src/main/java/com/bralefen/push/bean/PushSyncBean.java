/*
 * Passes a sync push and the inherited mTime to the MultiSyncPull singleton, which builds the
 * MultiSyncData kept in syncData; a null json leaves syncData unchanged.
 */
package com.bralefen.push.bean;

import android.annotation.SuppressLint;

import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class PushSyncBean extends BasePushMessage {

    public MultiSyncData syncData;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            syncData = MultiSyncPull.Companion.getInstance().parseSyncData(mTime, json);
        }
    }
}
