package com.qihoo.qpush.report;

import com.qihoo.qpush.report.storage.CommonUtil;

/**
 * A task of the report agent's executors: whatever runSafely throws is logged, never passed on
 * to the executor's thread.
 */
public abstract class SafeTask implements Runnable {

    public abstract void runSafely() throws Throwable;

    @Override
    public void run() {
        try {
            runSafely();
        } catch (Throwable e) {
            CommonUtil.logException("SafeTask", "", e);
        }
    }
}
