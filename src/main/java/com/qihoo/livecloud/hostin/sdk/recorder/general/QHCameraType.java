/*
 * Maps a front or back choice to an Android camera index by checking the facing of every camera.
 * When QHCameraUtil.isFroyo() is true, no lookup happens and index 0 is returned.
 */
package com.qihoo.livecloud.hostin.sdk.recorder.general;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

public enum QHCameraType {
	FRONT,
	BACK;

	@SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	private int getCameraIdByInfo(int facing) {
		int id = 0;
		if(!QHCameraUtil.isFroyo()){
			CameraInfo cameraInfo = new CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
				Camera.getCameraInfo(i, cameraInfo);
				// If several cameras share the facing, the last match wins because id is
				// overwritten on each hit. With no match, the result stays 0.
				if (cameraInfo.facing == facing) {
					id = i;
				}
			}
		}
		return id;
		
	}

	@SuppressWarnings("deprecation")
	public int getCameraId() {
		if (!QHCameraUtil.isFroyo()) {
			switch (this) {
			case FRONT:
				return getCameraIdByInfo(CameraInfo.CAMERA_FACING_FRONT);
			case BACK:
				return getCameraIdByInfo(CameraInfo.CAMERA_FACING_BACK);
			}
		} else {
			return 0;
		}
		return 0;
	}
}
