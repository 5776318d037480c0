package com.qihoo.videocloud.godsees;

/**
 * One entry of a device's recording timeline, as the native local server reports it.
 */
public class QHVCNetGodSeesRecordTimeline {
}
