/*
 * Base for JSON request listeners that ignores onResponse and carries a done flag; markDone sets
 * it, and nothing here clears it.
 */
package com.prinono.zego;

import com.bralefen.network.Request.JsonAsyncRequestListener;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public abstract class MultiSyncRequestListener implements JsonAsyncRequestListener {
    private boolean done;

    @Override
    public void onResponse(@Nullable JSONObject jsonObject) {

    }

    public final void markDone() {
        this.done = true;
    }

    public final boolean isDone() {
        return done;
    }
}
