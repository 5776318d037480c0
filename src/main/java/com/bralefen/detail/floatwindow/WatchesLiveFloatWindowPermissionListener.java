/*
 * Declares two no-argument callbacks through which an implementer learns that a request was
 * granted or cancelled.
 */
package com.bralefen.detail.floatwindow;

public interface WatchesLiveFloatWindowPermissionListener {
	void onGranted();
	void onCancel();
}
