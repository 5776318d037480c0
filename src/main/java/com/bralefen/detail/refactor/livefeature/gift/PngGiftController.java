/*
 * Downloads the resource for one chat gift and tells a PngGiftListener whether it is ready or has
 * failed. playGift wraps the gift in a RenderGiftInfo, stores it as currentGiftInfo and chooses
 * the MP4, WebM or PNG loader, in that order. Each loader passes the effect model to
 * GiftVideoManager along with a callback bound to that gift. Results reach the listener through
 * ThreadUtils.post, and a success is forwarded only while its gift is still the current one.
 * release clears the listener, so callbacks that were already posted then do nothing.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IGiftInfo;

public class PngGiftController {
    public interface PngGiftListener {
        /**
         * png下载成功
         */
        void onPngReady(IGiftInfo gift, String url);

        void onWebmReady(IGiftInfo gift, String url, int countPerPlay);

        void onMp4Ready(IGiftInfo gift, String url, int countPerPlay);

        void onRenderStart();

        /**
         * 下载失败回调
         */
        void onDownloadFailed(IGiftInfo gift);
    }

    /**
     * Read inside the posted runnables when they run, so nulling it in release also silences
     * callbacks already queued.
     */
    PngGiftListener listener;
    /**
     * Gift of the latest playGift call; each download callback compares its own gift against it by
     * reference to drop results for superseded gifts.
     */
    RenderGiftInfo currentGiftInfo;

    public PngGiftController(PngGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener directly on the caller's thread, unlike the download results, which are
     * posted.
     */
    public void notifyRenderStart() {
        if (null != listener) {
            listener.onRenderStart();
        }
    }

    public void release() {
        listener = null;
    }

    /**
     * @return 是否开始下载
     */
    public boolean playGift(ChatGift gift) {
        // Replaced before the type check, so even an unsupported gift that returns false makes any
        // pending success for the previous gift stale.
        currentGiftInfo = new RenderGiftInfo(gift);
        // When a gift qualifies as more than one type, MP4 wins over WebM and WebM wins over PNG.
        if (currentGiftInfo.isMp4Gift()) {
            loadMp4(currentGiftInfo);
            return true;
        } else if (currentGiftInfo.isWebmGift()) {
            loadWebm(currentGiftInfo);
            return true;
        } else if (currentGiftInfo.isPngGift()) {
            loadPng(currentGiftInfo);
            return true;
        }
        // False means no download was started and no listener callback will follow.
        return false;
    }


    private void loadPng(final RenderGiftInfo gift) {
        LogManager.getInstance().i("PngGiftController", "loadPng start");
        GiftVideoManager.getInstance().download(gift.getEffectModel(), new GiftVideoManager.OnDownloadPngListener() {
            // The gift this download belongs to; setGiftInfo fills it while the argument to
            // download is being built, so it is set before the downloader receives the callback.
            IGiftInfo giftInfo;

            // Returns this so the anonymous callback can be bound and passed to download in a
            // single expression.
            public GiftVideoManager.OnDownloadPngListener setGiftInfo(IGiftInfo tmpGiftInfo) {
                giftInfo = tmpGiftInfo;
                return this;
            }

            @Override
            public void onDownloadFailed(GiftEffectModel tmp) {
                {
                    LivingLog.log("PngGiftController", "loadPng down fail Gift= " + tmp);
                    LogManager.getInstance().i("PngGiftController", "loadPng gift fail. " + tmp);
                }
                // Failures are forwarded without the currentGiftInfo check, so the listener can
                // get a failure for a gift that has already been superseded.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onDownloadFailed(giftInfo);
                        }
                    }
                });
            }

            @Override
            public void onDownloadSuccess(GiftEffectModel tmp, final String url) {
                // For example, gift A starts loading, playGift(B) replaces currentGiftInfo, and
                // then A finishes; A's result is logged and discarded, so the listener never
                // receives it.
                if (currentGiftInfo != giftInfo) { // 不是检测内容和类型，效率更快
                    LogManagerLite.getInstance().i("PngGiftController", "loadPng success but current giftinfo changed.  " + gift);
                    return;
                }

                // The ready callback is handed to ThreadUtils.post instead of calling the listener
                // from inside the download callback.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onPngReady(giftInfo, url);
                        }
                    }
                });
            }
        }.setGiftInfo(gift));
    }

    private void loadWebm(final RenderGiftInfo gift) {
        LogManager.getInstance().i("PngGiftController", "loadWebm start");
        // Same flow as loadPng; only the success path differs, calling onWebmReady.
        GiftVideoManager.getInstance().download(gift.getEffectModel(), new GiftVideoManager.OnDownloadPngListener() {
            IGiftInfo giftInfo;

            public GiftVideoManager.OnDownloadPngListener setGiftInfo(IGiftInfo tmpGiftInfo) {
                giftInfo = tmpGiftInfo;
                return this;
            }

            @Override
            public void onDownloadFailed(GiftEffectModel tmp) {
                {
                    LivingLog.log("PngGiftController", "loadPng down fail Gift= " + tmp);
                    LogManager.getInstance().i("PngGiftController", "loadWebm gift fail. " + tmp);
                }
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onDownloadFailed(giftInfo);
                        }
                    }
                });
            }

            @Override
            public void onDownloadSuccess(GiftEffectModel tmp, final String url) {
                if (currentGiftInfo != giftInfo) { // 不是检测内容和类型，效率更快
                    LogManagerLite.getInstance().i("PngGiftController", "loadWebm success but current giftinfo changed.  " + gift);
                    return;
                }

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            // countPerPlay is always passed as 1 for WebM.
                            listener.onWebmReady(giftInfo, url, 1);
                        }
                    }
                });
            }
        }.setGiftInfo(gift));
    }

    private void loadMp4(final RenderGiftInfo gift) {
        LogManager.getInstance().i("PngGiftController", "loadMp4 start");
        // Same flow again, with onMp4Ready on success.
        GiftVideoManager.getInstance().download(gift.getEffectModel(), new GiftVideoManager.OnDownloadPngListener() {
            IGiftInfo giftInfo;

            public GiftVideoManager.OnDownloadPngListener setGiftInfo(IGiftInfo tmpGiftInfo) {
                giftInfo = tmpGiftInfo;
                return this;
            }

            @Override
            public void onDownloadFailed(GiftEffectModel tmp) {
                {
                    LivingLog.log("PngGiftController", "loadMp4 down fail Gift= " + tmp);
                    LogManager.getInstance().i("PngGiftController", "loadMp4 gift fail. " + tmp);
                }
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onDownloadFailed(giftInfo);
                        }
                    }
                });
            }

            @Override
            public void onDownloadSuccess(GiftEffectModel tmp, final String url) {
                // Same reference check as the other loaders, so a late MP4 result for a replaced
                // gift is dropped.
                if (currentGiftInfo != giftInfo) { // 不是检测内容和类型，效率更快
                    LogManagerLite.getInstance().i("PngGiftController", "loadMp4 success but current giftinfo changed.  " + gift);
                    return;
                }

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            // MP4 also reports a countPerPlay of 1.
                            listener.onMp4Ready(giftInfo, url, 1);
                        }
                    }
                });
            }
        }.setGiftInfo(gift));
    }


}
