/*
 * Runs one activation pass under the process lock named appActive, held until the finally block.
 * It records the first call time, then waits for device IDs and sends the first activation when
 * canUpload allows. Otherwise it sends any due retention event and, if the IMEI gate is open and
 * an IMEI is readable, a repay upload.
 */
package com.qihoo.sdk.report.adv;

import com.qihoo.sdk.report.SafeRunnable;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.ProcessLock;
import com.qihoo.sdk.report.common.ReportConfig;

/**
 * 上报激活行为
 */
final class UploadActiveTask extends SafeRunnable {
    UploadActiveTask() {
        super(false);
    }

    @Override
    public void runSafely() throws Throwable {
        ProcessLock lock = null;
        try {
            lock = ProcessLock.create(AppActiveManager.appContext, "appActive");
            // While another holder has the lock this task returns at once and does nothing.
            if (!lock.tryLock()) {
                CommonUtils.debug("AppActiveManager", "app active is uploading  ");
                return;
            }
            AppActiveManager.recordFirstCallTime();
            //判断是否可以上传
            if (AppActiveManager.canUpload()) {
                AppActiveManager.waitForDeviceIds();
                return;
            }
            // Retention errors are caught here so the repay check below still runs.
            try {
                long diffDay =  AppActiveManager.checkRetainPeriod();
                CommonUtils.debug("AppActiveManager", "checkRetain diffDay is " + String.valueOf(diffDay));
                if (diffDay > 0L) {
                    AppActiveManager.uploadRetain(diffDay);
                }
            } catch (Throwable e) {
                CommonUtils.error("AppActiveManager", "uploadReatin", e);
            }

            boolean hasDeviceIds = AppActiveManager.checkPeriodWithImei();
            if (!hasDeviceIds) {
                return;
            }
            if (AppActiveManager.hasImei()) {
                AppActiveManager.uploadRepay(ReportConfig.activeUrl);
            } else {
                CommonUtils.debug("AppActiveManager", "app active is not have ReadPhonePermissions");
            }

        } finally {
            // Unlock and close run for every created lock, including the early returns above.
            if (lock != null) {
                lock.unlock();
                lock.close();
            }
        }
    }
}
