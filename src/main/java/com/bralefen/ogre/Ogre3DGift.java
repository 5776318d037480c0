/*
 * Loads a 3D gift effect, plays it on an Ogre layer and fires its timed animations in sequence.
 * loadGift downloads the effect, parses it into an Ogre3DInfo on an IO worker, and then calls
 * playEffect. playEffect builds a Gift3DLayer on a widget obtained from widgetListener, so
 * setWidgetListener must be called first. The layer reports back through onNotify. Its start
 * message starts the animation timer, and its end or error messages release everything and report
 * to the callback. The flags canPlay and canResume allow only one effect at a time and make the
 * finishing work run once.
 */
package com.bralefen.ogre;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.ogre.model.Ogre3DAnimate;
import com.bralefen.ogre.model.Ogre3DInfo;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.widget.OgreWidget;
import com.bralefen.video_render.widget.ogre.Gift3DLayer;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Ogre3DGift implements IGift3DBaseListener {
    /**
     * False from playEffect until a stop path sets it back to true; a second playEffect while it
     * is false does nothing.
     */
    private AtomicBoolean canPlay = new AtomicBoolean(true);
    /**
     * Set false when an effect begins and set true by the first end, error or resume, so that path
     * runs its release and callback only once.
     */
    private AtomicBoolean canResume = new AtomicBoolean(true);
    RenderGiftInfo giftInfo;
    EffectAnimCallback callback;
    Ogre3DInfo ogreInfo;
    private BaseTimer timer;
    /**
     * The timer period is 1000 / 15 = 66 ms, using integer division.
     */
    private int frameRate = 15;
    private long startTime;
    private float durationMs;
    private int animateCount;
    /**
     * Index of the next animate entry to dispatch; reaching animateCount means nothing more is
     * sent.
     */
    private int animateIndex;
    private boolean looping;
    private List<Ogre3DAnimate> animates;
    private Gift3DLayer gift3DLayer;
    private AnimCaptureCallback captureCallback;
    private OgreWidgetListener widgetListener;

    /**
     * Releases the previous timer first so that a restarted sequence never has two schedules
     * ticking.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.release();
        }
        timer = new BaseTimer();
    }

    final void playEffect(final String ogre3dFile) {
        if (!canPlay.get()) return;
        canPlay.set(false);
        canResume.set(false);
        startLayer(ogre3dFile, this);
        // When no gift info is set, the capture runs 3000 ms after start; the callback fires only
        // if the effect is still playing by then.
        long time = giftInfo != null ? giftInfo.getScreenShottime() : 3000;
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureCallback != null && !canPlay.get()) {
                    captureCallback.onCapture();
                }
            }
        }, time);
    }

    private void dispatchAnimate(final int animateId) {
        // Message kind 2 selects the given animation id on the current layer.
        sendLayerMessage(2, animateId);
    }

    public void loadGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback callback, AnimCaptureCallback captureCallback, boolean isSelf) {
        this.giftInfo = renderGiftInfo;
        this.callback = callback;
        this.captureCallback = captureCallback;
        // The listener is bound to this call's renderGiftInfo. If loadGift is called again before
        // the download ends, the references differ and the stale success is dropped.
        GiftVideoManager.getInstance().downloadEffect(renderGiftInfo.getEffectModel(), new GiftVideoManager.OnDownloadPngListener() {
            RenderGiftInfo mGiftInfo;

            @Override
            public void onDownloadFailed(GiftEffectModel model) {
                LivingLog.logDebug("Ogre3DGift", "load3D down fail Gift= " + model);
                LogManager.getInstance().log("doanload 3D gift fail. " + model);
                // The failure callback is posted through ThreadUtils rather than run on the
                // download callback's thread.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Ogre3DGift.this.callback != null) {
                            Ogre3DGift.this.callback.onAnimError();
                        }
                    }
                });
            }

            @Override
            public void onDownloadSuccess(GiftEffectModel model, String filePath) {
                if (giftInfo != mGiftInfo) {
                    LogManagerLite.getInstance().log("load3D success but current giftinfo changed.  " + giftInfo);
                    return;
                }
                // Parsing runs on an IO worker; a null result or an empty ogreFile is reported as
                // onAnimError.
                JobWorker.submit_IO(new JobWorker.Task<Ogre3DInfo>() {
                    String url = filePath;

                    @Override
                    public Ogre3DInfo doInBackground() {
                        Ogre3DInfo ogre3DInfo = Ogre3DInfo.parse(url, isSelf, mGiftInfo);
                        return ogre3DInfo;
                    }

                    @Override
                    public void onComplete(Ogre3DInfo result) {
                        if (result != null && !TextUtils.isEmpty(result.ogreFile)) {
                            ogreInfo = result;
                            playEffect(ogreInfo.ogreFile);
                            // The path is cleared after it is handed to playEffect, while ogreInfo
                            // stays available for startAnimates.
                            ogreInfo.ogreFile = null;
                        } else if (Ogre3DGift.this.callback != null) {
                            Ogre3DGift.this.callback.onAnimError();
                        }
                    }
                });
            }

            public GiftVideoManager.OnDownloadPngListener bindGiftInfo(RenderGiftInfo giftInfo) {
                this.mGiftInfo = giftInfo;
                return this;
            }

        }.bindGiftInfo(renderGiftInfo));
    }

    void startLayer(String ogre3dfile, IGift3DBaseListener listener) {
        // Throws if widgetListener was never set; any previous layer is destroyed before the new
        // one takes the widget.
        OgreWidget surfaceView = widgetListener.createWidget(false);
        surfaceView.setActive(true);
        if (gift3DLayer != null) {
            gift3DLayer.destroy();
        }
        gift3DLayer = new Gift3DLayer();
        gift3DLayer.setListener(listener);
        gift3DLayer.showGift(surfaceView, ogre3dfile);
    }

    public void startAnimates() {

        if (ogreInfo == null || !ogreInfo.isValid()) {
            return;
        }
        looping = ogreInfo.loop;
        animates = ogreInfo.animates;
        // Durations are in seconds and converted to ms; for example, 2.5 becomes 2500.
        durationMs = ogreInfo.duration * 1000;
        if (animates != null) {
            animateCount = animates.size();
        } else {
            animateCount = 0;
            return;
        }
        animateIndex = 0;
        startTime = System.currentTimeMillis();
        resetTimer();
        timer.schedule(new BaseTimerTask() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis() - startTime;
                //loop模式下，时间到了需要重新开始
                if (looping && curTime >= durationMs) {
                    animateIndex = 0;
                    startTime = System.currentTimeMillis();
                    curTime = System.currentTimeMillis() - startTime;
                }
                //如果无loop模式，循环仍然执行， idx不增加就行了。
                if (animateIndex < animateCount && animates != null && animateIndex <= animates.size() - 1 && animates.get(animateIndex) != null) {
                    int aniId = animates.get(animateIndex).animationId;
                    if (curTime >= animates.get(animateIndex).time * 1000) {
                        dispatchAnimate(aniId);
                        animateIndex++;
                    }
                }
            }
        }, 0, 1000 / frameRate);
    }

    public void stop() {
        // Unlike stopAndRelease, this leaves the animation timer and canResume as they are.
        releaseLayer(false);
        canPlay.set(true);
    }

    public void stopAndRelease(boolean force) {
        if (timer != null) {
            timer.release();
        }
        releaseLayer(force);
        canPlay.set(true);
    }

    void releaseLayer(boolean force) {
        if (gift3DLayer != null) {
            // force is passed straight to the layer's stopGift, and the layer reference is dropped
            // so later track messages become no-ops.
            gift3DLayer.stopGift(force);
            gift3DLayer = null;
        }
        if (widgetListener != null) {
            // The widget is destroyed with an empty completion callback.
            widgetListener.destroyWidget(surfaceTexture -> {
            });
        }
    }

    @Override
    public int onNotify(int arg1, int arg2, String arg3) {
        // Handles notifications from the layer and always returns 0. The three finishing branches
        // post their work, and the canPlay check lets only the first of them release the layer and
        // notify the callback.
        if (arg1 == 0x4093) {     // layer started: run the timed animations
            startAnimates();
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAnimStart();
                    }
                }
            });
        } else if (arg1 == 0x4094) {
            // This notification ends the effect normally with onAnimEnd.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (canPlay.get() == false) {
                        canPlay.set(true);
                        canResume.set(true);
                        stopAndRelease(false);
                        if (callback != null) {
                            callback.onAnimEnd();
                        }
                    }
                }
            });
        } else if (arg1 == 0x1000) {
            // This notification ends the effect with onAnimError instead of onAnimEnd.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (canPlay.get() == false) {
                        canPlay.set(true);
                        canResume.set(true);
                        stopAndRelease(false);
                        if (callback != null) {
                            callback.onAnimError();
                        }
                    }
                }
            });
        } else if (arg1 == -66666) {
            // Handled like the normal end: release, then onAnimEnd.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (canPlay.get() == false) {
                        canPlay.set(true);
                        canResume.set(true);
                        stopAndRelease(false);
                        if (callback != null) {
                            callback.onAnimEnd();
                        }
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public String onRequireMessage(int arg1, String arg2) {
        return null;
    }

    /**
     * Clearing both callbacks means finishing work posted after this call reaches no listener; the
     * timer is also nulled.
     */
    public void release() {
        releaseLayer(false);
        captureCallback = null;
        callback = null;
        canPlay.set(true);
        if (timer != null) {
            timer.release();
            timer = null;
        }
    }

    /**
     * Acts only if an effect began and none of the finishing paths has run yet. It then releases
     * everything and reports onAnimEnd.
     */
    public void resume() {
        if (canResume.get() == false) {
            canResume.set(true);
            stopAndRelease(false);
            if (callback != null) {
                callback.onAnimEnd();
            }
        }
    }

    boolean sendLayerMessage(int what, int newTrack) {
        // Without a layer the message is silently skipped, yet the method still returns true.
        if (gift3DLayer != null) {
            gift3DLayer.selectTrack2(what, newTrack);
        }
        return true;
    }


    public void setWidgetListener(OgreWidgetListener widgetListener) {
        this.widgetListener = widgetListener;
    }
}
