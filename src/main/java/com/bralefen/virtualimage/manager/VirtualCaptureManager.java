/*
 * Renders the current user's virtual image on a 32 by 32 render surface and uploads a screenshot
 * of it with its wear list. applyData builds the person from ids and takes off items the user
 * neither owns nor gets free. When an update is needed, it shows the scene and plays the action
 * from getDaijiAction. Once the engine reports that action through onInfo, captureScreenshot runs
 * after 300 ms and saveAndUpload sends the cropped image. The busy flag lets one request run at a
 * time. A request that arrives meanwhile is parked in the pending fields and replayed when the
 * running one ends. Otherwise release tears down the engine and drops the singleton.
 */
package com.bralefen.virtualimage.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.gift.virtualimage.VirtualImageManager;
import com.bralefen.giftnew.manager.virtual.LiveVirtualImageView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.ogre.Ogre3DVirtualImage;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.listener.IOgreScreeanShotListener;
import com.bralefen.virtualimage.listener.IVirtualSaveStateListener;
import com.bralefen.virtualimage.listener.IVirtualUpdataStateListener;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bribenor.BaseGLRenderer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One manager drives one capture pipeline; its fields are shared by applyData and by the engine,
 * screenshot and upload callbacks.
 */
public class VirtualCaptureManager {
    /**
     * Engine wrapper that renders and captures; release sets it to null, after which
     * captureScreenshot only clears waitingAction.
     */
    private Ogre3DVirtualImage ogreImage = new Ogre3DVirtualImage();

    private VirtualPersonInfo personInfo = null;
    private String uid = null;
    private String imageId = null;
    /**
     * Starts as the caller's isNeedUpdate and is forced true when an unowned, non-free wear is
     * taken off; a screenshot is taken only when it is true.
     */
    private boolean needUpdate = false;

    /**
     * True from the moment applyData accepts a request until its capture ends, fails or is
     * dropped; compareAndSet in applyData lets one request through.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Set when a request was parked while busy; each completion path checks it and replays the
     * parked request instead of releasing.
     */
    private AtomicBoolean pendingRestart = new AtomicBoolean(false);
    /**
     * Only the latest parked request is kept: a third call while busy overwrites the second one's
     * values.
     */
    private String pendingUid = null;
    private String pendingImageId = null;
    private String pendingDressKey = null;
    private String pendingExtra = null;
    private boolean pendingNeedUpdate = false;
    private List<String> pendingWears;

    /**
     * Created by the first applyData that gets through, reused afterwards, and released by
     * release.
     */
    private TargetScreenSurface surface;
    private VirtualCommonBean.GenderBean genderBean;

    private static final String TAG = VirtualCaptureManager.class.getSimpleName();
    /**
     * Action unit last started; onInfo compares the engine's reported id to it to decide when to
     * capture.
     */
    private String currentUnit = null;
    /**
     * Set by resetWears just before playAction and cleared when the screenshot starts, so onInfo
     * ignores action reports outside that window.
     */
    private boolean waitingAction = false;

    private static VirtualCaptureManager instance;

    /**
     * Lazily created; release clears instance, so the next call returns a new manager with a new
     * engine.
     */
    public static VirtualCaptureManager getInstance() {
        if (instance == null)
            instance = new VirtualCaptureManager();
        return instance;
    }

    /**
     * Sends the wear list, image id, gender and current uid as JSON together with the screenshot
     * file; busy stays set until the upload reports back.
     */
    private void saveAndUpload(String photoPath) {
        try {
            VirtualPropertyInfo info = new VirtualPropertyInfo();
            info.setWears(personInfo.getAllWears());
            info.setId(personInfo.imageId);
            info.setGender(personInfo.getGender());
            info.setUid(UserUtilsLite.getUid());

            VirtualSaveManager.uploadScreenshot(info.getJsonString(true), photoPath, personInfo.getGender(), personInfo.imageId, new IVirtualSaveStateListener() {
                @Override
                public void onSuccess() {
                    // Clearing busy first lets the replayed applyData pass its compareAndSet.
                    busy.set(false);
                    if (pendingRestart.get()) {
                        applyData(pendingImageId, pendingUid, pendingDressKey, pendingExtra, pendingNeedUpdate, pendingWears);
                    } else {
                        LogManager.getInstance().i("virtual_" + TAG, "setData: doUpload onSuccess()");
                        // Other views are told the image changed only after a successful upload
                        // with nothing parked.
                        EventBusManager.getInstance().getBus().post(new LiveVirtualImageView.LiveVirtualImageViewUpdateBean(true));
                        release();
                    }
                }

                @Override
                public void onFailed(int errNo) {
                    LogManager.getInstance().i("virtual_" + TAG, "setData: doUpload onFailed()");
                    busy.set(false);
                    if (pendingRestart.get()) {
                        applyData(pendingImageId, pendingUid, pendingDressKey, pendingExtra, pendingNeedUpdate, pendingWears);
                    } else {
                        release();
                    }
                }
            });
        } catch (Exception e) {
            // Only printed; no upload listener runs on this path.
            e.printStackTrace();
        }
    }

    /**
     * Called from the IO worker once the action is reported; shoots to tmp1.png under the config
     * root directory.
     */
    private void captureScreenshot() {
        if (ogreImage != null) {
            waitingAction = false;
            String outFile = VirtualConfig.getRootDir() + "tmp1.png";
            // Removes a file left by an earlier capture before the new one is written.
            FileUtilsLite.deleteDirRecursive(outFile);
            ogreImage.takeScreenShot(outFile, new IOgreScreeanShotListener() {
                @Override
                public void onFailed() {
                    LogManager.getInstance().i("virtual_" + TAG, "setData: onAniStartSave onFailed()");
                    busy.set(false);
                    if (pendingRestart.get()) {
                        applyData(pendingImageId, pendingUid, pendingDressKey, pendingExtra, pendingNeedUpdate, pendingWears);
                    } else {
                        release();
                        waitingAction = false;
                    }
                }

                @Override
                public void onSuccess(String absolutePath) {
                    // A request parked during rendering makes this shot stale: it is discarded and
                    // the parked request is applied instead, with the engine kept up.
                    if (pendingRestart.get()) {
                        busy.set(false);
                        applyData(pendingImageId, pendingUid, pendingDressKey, pendingExtra, pendingNeedUpdate, pendingWears);
                    } else {
                        // Crops the saved file in place and uploads that same path.
                        VirtualConfig.cropBitmapFile(absolutePath);
                        saveAndUpload(absolutePath);
                        waitingAction = false;
                    }
                }
            });
        } else {
            waitingAction = false;
        }
    }

    private void release() {
        // Cleared first so getInstance stops returning this torn-down manager.
        instance = null;

        if (ogreImage != null) {
            ogreImage.stopVirtual(false);
            // The engine is detached from the surface before the surface is released below.
            ogreImage.setRenderTarget(null, null);
            ogreImage.recycleInvadeBitmap();
            ogreImage = null;
        }

        if (surface != null) {
            VideoRenderEngine.instance.releaseScreenSurface(surface);
            surface = null;
        }

        personInfo = null;
        genderBean = null;
        pendingWears = null;
    }

    /**
     * Takes off each wear that is neither in the owned list nor free. It then plays the action
     * again with waitingAction set, so the next matching onInfo leads to a capture.
     */
    public void resetWears(boolean doPlayAction){
        try{
            List<String> curWears = personInfo.getAllWears();
            // Walks from the end, which keeps unvisited indexes valid if takeOff removes entries
            // from this same list.
            for (int i=curWears.size()-1;i>=0;i--){
                if (!VirtualMineListManager.getInstance().containsUnit(curWears.get(i)) && !VirtualGoodsListManager.getInstance().isFree(curWears.get(i))) {
                    personInfo.takeOff(null, curWears.get(i), true);
                }
            }
            waitingAction = true;
            playAction();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays the action that getDaijiAction picks for the stored genderBean and records its unit in
     * currentUnit, which onInfo waits for.
     */
    public void playAction(){
        try{
            if (ogreImage != null) {
                VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getDaijiAction(genderBean);
                if (actionBean != null) {
                    currentUnit = actionBean.getUnit();
                    ogreImage.playAction(personInfo, actionBean.getUnit(), actionBean.getDuration());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs both the virtual image and capture preferences on. Returns true when a person was
     * built for the current user. Even then a capture starts only if needUpdate ends up true.
     */
    public boolean applyData(String itemId, String ouid, String extraInfo, String emoji, boolean isNeedUpdate, List<String> wears) {
        if (PreferenceManager.isVirtualImageOpen() && PreferenceManager.isVirtualCaptureOpen()) {
            // Requests for any uid other than the logged-in user are refused without touching
            // busy.
            if (TextUtils.equals(ouid, UserUtilsLite.getUid())) {
                // a capture is running: keep the request and replay it once that one finishes
                if (!busy.compareAndSet(false, true)) {
                    pendingImageId = itemId;
                    pendingUid = ouid;
                    pendingDressKey = extraInfo;
                    pendingExtra = emoji;
                    pendingWears = wears;
                    // Stores the isNeedUpdate argument of this request.
                    pendingNeedUpdate = isNeedUpdate;
                    pendingRestart.set(true);
                    return false;
                }
                // This request now owns the pipeline, so an earlier parked request counts as
                // handled.
                pendingRestart.set(false);
                // Surface, render target and engine callback are set up once per manager and
                // reused by later requests.
                if (surface == null) {
                    surface = VideoRenderEngine.instance.createScreenSurface("VirtualCaptureManager-" + this.toString(), new BaseGLRenderer.ScreenSurfaceListener() {
                        @Override
                        public void onScreenSurfaceDrawnFirst() {
                        }

                        @Override
                        public void onScreenSurfaceCreated() {

                        }

                        @Override
                        public void onScreenSurfaceChanged(int width, int height) {

                        }
                    });
                    VideoRenderEngine.instance.setSurfaceSize(surface, 32, 32);
                    ogreImage.setRenderTarget(surface, null);
                    ogreImage.setCallBack(new Ogre3DVirtualImage.VirtualImageCallBack() {
                        @Override
                        public void onInfo(String id) {
                            // A parked request takes priority over capturing the current one.
                            if (pendingRestart.get()) {
                                busy.set(false);
                                // Passes the wears of the queued request.
                                applyData(pendingImageId, pendingUid, pendingDressKey, pendingExtra, pendingNeedUpdate, pendingWears);
                            } else if (waitingAction) {
                                // Only the report for the action last started counts; other ids
                                // are ignored.
                                if (TextUtils.equals(currentUnit, id)) {
                                    // Waits 300 ms on an IO worker before capturing, keeping the
                                    // sleep off the callback's thread.
                                    JobWorker.submit_IO(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                // An interrupt only shortens the wait; the capture
                                                // still runs.
                                                e.printStackTrace();
                                            }
                                            captureScreenshot();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onTimeout() {

                        }

                        @Override
                        public void onPkFinished() {

                        }
                    });
                }
                // Stored even when the steps below bail out.
                uid = ouid;
                imageId = itemId;
                needUpdate = isNeedUpdate;

                // When getMaxPriorityVersion exceeds 1, nothing is built and the request ends at
                // once.
                if (VirtualGlobal.getMaxPriorityVersion() > 1) {
                    busy.set(false);
                    return false;
                }
                // A null result ends the request with busy cleared.
                personInfo = VirtualGiftManager.getInstance().getSenderImageFromIds(extraInfo, uid, imageId, emoji, false);

                if (personInfo != null) {
                    personInfo.setDataHandleListener(null);
                    // Any gender other than F, null included, uses the male bean.
                    if (TextUtils.equals(personInfo.getGender(), "F")) {
                        genderBean = VirtualCommonManager.getInstance().getFemaleBean();
                    } else {
                        genderBean = VirtualCommonManager.getInstance().getMaleBean();
                    }
                    VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getDaijiAction(genderBean);
                    // Without an action there is nothing to wait for, so the request is dropped
                    // before any wear changes.
                    if (actionBean == null) {
                        busy.set(false);
                        return false;
                    }
                    currentUnit = actionBean.getUnit();
                    personInfo.imageAction = actionBean.getUnit();
                    long durationTime = actionBean.getDuration();
                    personInfo.imageStandard = genderBean.getDollID();
                    personInfo.clearWears();

                    // Wears are rebuilt, and the wears argument applied, only when listWears has
                    // entries.
                    if (personInfo.listWears != null && personInfo.listWears.size() > 0) {
                        for (int i = 0; i < personInfo.listWears.size(); i++) {
                            String unit = personInfo.listWears.get(i);
                            // One unusable unit aborts the whole request with busy cleared, even
                            // if earlier units were already put on.
                            if (!VirtualGoodsListManager.getInstance().canUseUnit(unit) || VirtualGlobal.getMaxPriorityVersion() > 1) {
                                LogManager.getInstance().i("virtual_" + TAG, "setData: isClientVersionOk = " + unit + ",VirtualGlobal.getMaxPriorityVersion() = " + VirtualGlobal.getMaxPriorityVersion());
                                busy.set(false);
                                return false;
                            }
                            // Example: listWears of an owned hat and an unowned, non-free coat
                            // puts on the hat, takes off the coat and forces needUpdate true, so a
                            // capture follows.
                            if (!VirtualMineListManager.getInstance().containsUnit(unit) && !VirtualGoodsListManager.getInstance().isFree(unit)) {
                                personInfo.takeOff(null, unit, false);
                                needUpdate = true;
                            } else {
                                personInfo.putOn(null, unit, false);
                            }
                        }
                        // Each goods id in wears is mapped to a unit, and only a non-empty unit
                        // for which isVersionInvalid returns true is put on.
                        if (wears != null){
                            for (int i=0;i< wears.size();i++){
                                String goodsId = wears.get(i);
                                String unit = VirtualGoodsListManager.getInstance().getUnit(goodsId);
                                if (!TextUtils.isEmpty(unit) && VirtualImageManager.getInstance().isVersionInvalid(unit)){
                                    personInfo.putOn(null, unit, false);
                                }
                            }
                        }
                        // listWears is replaced by the final wear list.
                        personInfo.listWears = personInfo.getAllWears();
                    }

                    LogManager.getInstance().i("virtual_" + TAG, "setData: isNeedUpdata = " + needUpdate);

                    // showUserScene renders the person; resetWears then plays the action whose
                    // report starts the capture.
                    if (needUpdate) {
                        ogreImage.showUserScene(personInfo, genderBean.getSenceID(), durationTime);
                        if (wears != null && !wears.isEmpty()) {
                            // resetWears checks ownership against the owned list. So when wears
                            // were passed, the list is reloaded first, and resetWears runs whether
                            // the reload succeeds or fails.
                            VirtualMineListManager.getInstance().loadMineList(new IVirtualUpdataStateListener() {
                                @Override
                                public void onUpdateSuccess(List<VirtualMallItemInfo> listOwned) {
                                    resetWears(true);
                                }

                                @Override
                                public void onFailed() {
                                    resetWears(true);
                                }
                            }, false);
                        } else {
                            resetWears(true);
                        }
                    } else {
                        // No update needed: the request ends here with nothing captured and the
                        // engine left set up.
                        busy.set(false);
                    }
                    return true;

                } else {
                    busy.set(false);
                    return false;
                }
            } else {
                return false;
            }

        } else {
            // Logs the needUpdate left from the last accepted request.
            LogManager.getInstance().i("virtual_" + TAG, "setData:onSuccess isNeedUpdata = " + needUpdate);
            return false;
        }
    }
}
