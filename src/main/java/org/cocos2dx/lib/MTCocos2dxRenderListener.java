/*
 * Declares callbacks, keyed by run id or face index, through which a host supplies sensor values,
 * a resolution size and face data, and receives status and general notifications.
 */
package org.cocos2dx.lib;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.utils.MTSize;

public interface MTCocos2dxRenderListener
{
    float[] onGetSensorValues(int nRunId);
    MTSize onGetResolutionSize();
    MTFaceInfo onGetFaceInfo(int faceIndex);
    float[] onGetFacePoints(int nRunId);
    int onRunStatusNotify(int notifyType, int notifyStatus, String notifyExModel);
    String onCommonNotify(String notifyMethod, int notifyParam);
    int onCommonProcessCallback(String callbackType, int notifyParam);
}
