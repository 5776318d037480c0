package com.qihoo.videocloud.godsees;

/**
 * Progress of a recording file download, as the native local server reports it.
 */
public class QHVCNetGodSeesDownloadRecordFileStatus {
}
