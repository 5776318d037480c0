/*
 * Callback passed to UserHttpManager.getMeWithCallback; onSync receives one int.
 */
package com.bralefen.detail.equipment;

public interface SyncMeCallBack {
    void onSync(int equipmentType);
}
