/*
 * Collects packet-loss and face-brightness samples during a live and, while started, periodically
 * posts their integer averages for the current live id. The two add methods add to running totals
 * under the instance lock. start() creates two single-thread scheduled executors that call
 * reportCaton and reportBrightness every interval. Each report takes the average, clears its
 * window and queues a POST whose outcome is ignored. stop() shuts both executors down and clears
 * the totals. liveId is read when each request is built, so setLiveId affects every report built
 * after it.
 */
package com.bralefen.finish;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LiveFinishReportManager {
    /**
     * Lazily created single instance; getInstance creates and returns it under the class lock.
     */
    private static LiveFinishReportManager instance;
    private static final String TAG = "LiveFinishReportManager";

    private ScheduledExecutorService catonExecutor;
    private ScheduledExecutorService brightnessExecutor;

    /**
     * Sample count and running sum of packet-loss values since the last caton report, guarded by
     * this; the sum is an int that only grows until the next report or reset.
     */
    private int packetLossCount = 0;
    private int totalPacketLossRate = 0;

    private int faceBrightnessCount = 0;
    private int totalFaceBrightness = 0;

    private String liveId;
    /**
     * Seconds used both as the initial delay and as the period of the matching executor.
     */
    private int catonUploadInterval = 60;
    private int brightnessUploadInterval = 60;

    private LiveFinishReportManager() {
        // The preferences are read only here, when the single instance is built, so later changes
        // to them do not alter the period of any start().
        catonUploadInterval = PreferenceManagerLite.getInt("end_page_catonDot_upload", 60);
        brightnessUploadInterval = PreferenceManagerLite.getInt("end_page_brightness_upload", 60);
    }

    public static LiveFinishReportManager getInstance() {
        synchronized (LiveFinishReportManager.class) {
            if (instance == null) {
                instance = new LiveFinishReportManager();
            }
            return instance;
        }
    }

    private void reportBrightness() {
        int brightness = 0;
        // The window is taken and cleared as the request is built, so samples added while it is
        // in flight count towards the next report, and a failed report's samples are dropped.
        synchronized (this) {
            if (faceBrightnessCount > 0) {
                // Integer division truncates: samples 100, 70 and 80 give 250 / 3 = 83; with no
                // samples the report still goes out with 0.
                brightness = totalFaceBrightness / faceBrightnessCount;
            }
            totalFaceBrightness = 0;
            faceBrightnessCount = 0;
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.LiveEnd.BRIGHTNESS_REPORT);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("brightness", brightness + "");
        // The callbacks are empty, so neither success nor failure is acted on, and nothing is
        // retried.
        request.setListener(new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int status, String resposne, BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }
        });
        HttpClient.addRequest(request);
    }

    private void reportCaton() {
        int caton = 0;
        synchronized (this) {
            if (packetLossCount > 0) {
                // Same averaging as brightness: samples 2, 3 and 4 give 9 / 3 = 3, and an empty
                // window sends 0.
                caton = totalPacketLossRate / packetLossCount;
            }
            totalPacketLossRate = 0;
            packetLossCount = 0;
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.LiveEnd.CATON_REPORT);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("caton", caton + "");
        request.setListener(new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int status, String resposne, BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }
        });
        HttpClient.addRequest(request);
    }

    /**
     * Clears both windows in one locked step, so an add running concurrently lands wholly before
     * the reset (and is dropped) or wholly after it.
     */
    private synchronized void resetCounters() {
        packetLossCount = 0;
        totalPacketLossRate = 0;

        faceBrightnessCount = 0;
        totalFaceBrightness = 0;
    }

    public synchronized void addFaceBrightness(int faceBrightness) {
        // Zero and negative brightness samples are neither summed nor counted, so they do not pull
        // the average down.
        if(faceBrightness <= 0) {
            return;
        }
        totalFaceBrightness += faceBrightness;
        faceBrightnessCount += 1;
        LivingLog.debug(TAG, String.format("doCaculateFaceBrightness mTotalFaceBrightnessValue:%d,mFaceBrightnessCount:%d", totalFaceBrightness, faceBrightnessCount));
    }

    /**
     * Every value is counted, including 0, unlike face brightness.
     */
    public synchronized void addPacketLossRate(int packetCount) {
        totalPacketLossRate += packetCount;
        packetLossCount += 1;;
        LivingLog.debug(TAG, String.format("doCaculatePacketLoss mTotalPacketLossRateValue:%d,mPacketLossRateCount:%d", totalPacketLossRate, packetLossCount));
    }

    public void setLiveId(String liveId) {
        LivingLog.debug(TAG, "setLiveId:" + liveId);
        this.liveId = liveId;
    }

    public void start() {
        LivingLog.debug(TAG, "start");
        // Samples added before start() are discarded so the first report covers only this run.
        resetCounters();
        catonExecutor =  ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.bralefen.finish.LiveFinishReportManager");
        // The first report comes one full interval after start, not immediately; exceptions are
        // caught because an uncaught one would cancel all later runs of a fixed-rate task.
        catonExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    reportCaton();
                } catch (Exception e) {
                    LivingLog.error(TAG, e.getLocalizedMessage());
                }
            }
        }, catonUploadInterval, catonUploadInterval, TimeUnit.SECONDS);

        brightnessExecutor = ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.bralefen.finish.LiveFinishReportManager");
        brightnessExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    reportBrightness();
                } catch (Exception e) {
                    LivingLog.error(TAG, e.getLocalizedMessage());
                }
            }
        }, brightnessUploadInterval, brightnessUploadInterval, TimeUnit.SECONDS);
    }

    /**
     * No final report is sent: samples gathered since the last periodic report are discarded by
     * the reset below.
     */
    public void stop() {
        LivingLog.debug(TAG, "stop");

        if(catonExecutor != null) {
            catonExecutor.shutdown();
        }

        if(brightnessExecutor != null) {
            brightnessExecutor.shutdown();
        }

        resetCounters();
    }
}
