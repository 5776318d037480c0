/*
 * Callback interface that receives a non-null MultiSyncData result through onSyncData.
 */
package com.prinono.zego;

import org.jetbrains.annotations.NotNull;

public interface MultiSyncListener {

    void onSyncData(@NotNull MultiSyncData result);
}
