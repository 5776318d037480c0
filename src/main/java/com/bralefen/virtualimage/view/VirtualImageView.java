/*
 * A layout that shows a 3D avatar drawn by an Ogre3DVirtualImage into a RenderTextureView, with a
 * VirtualTouchView on top whose taps, rotations and scale gestures reach the renderer only while
 * touchEnabled is true. loadVirtualImage fetches the person info, picks the gender configuration,
 * dresses the avatar and shows it. putOn, takeOff, setWears and restoreWears then change its
 * wears. Saving runs as a chain: applyDefaults resets the pose and sets snapshotPending, the
 * renderer's onInfo callback for the reset action triggers takeScreenshot, and a captured file
 * goes to saveImage, which reports to the state listener and refreshes wearsCache. Rendering is
 * switched on when the view is attached to a window and off when it is detached.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.virtualimage.VirtualImageManager;
import com.bralefen.giftnew.manager.virtual.LiveVirtualImageView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.ogre.Ogre3DVirtualImage;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.views.RenderTextureView;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.info.VirtualTransfromInfo;
import com.bralefen.virtualimage.listener.IDataHandleListener;
import com.bralefen.virtualimage.listener.IOgreScreeanShotListener;
import com.bralefen.virtualimage.listener.IVirtualSaveStateListener;
import com.bralefen.virtualimage.listener.IVirtualStateListener;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.bralefen.virtualimage.manager.VirtualSaveManager;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class VirtualImageView extends RelativeLayout {

    private RenderTextureView renderView;
    private VirtualTouchView touchView;


    /**
     * Last value delivered by the touch view's scale gesture; onScale writes it.
     */
    private double lastTouchAngle;

    /**
     * Null until loadVirtualImage succeeds. The wear methods check it, while applyDefaults and
     * saveImage read it without a check, so they need a prior successful load.
     */
    private VirtualPersonInfo personInfo;

    private Ogre3DVirtualImage ogreImage;


    /**
     * Gender-specific configuration chosen in loadVirtualImage: the female bean when the gender is
     * "F", the male bean for any other value. It supplies the doll and scene ids, the default
     * wears and the actions.
     */
    private VirtualCommonBean.GenderBean genderBean;

    /**
     * Gate read by every touch callback. It is false from construction and during loading, and is
     * set true only at the end of a successful loadVirtualImage; setTouchEnabled does not change
     * it.
     */
    private boolean touchEnabled = false;

    private IVirtualStateListener stateListener;
    /**
     * Reused payload for renderer command 8. rotateY and resetView set one field, serialize, send,
     * then put the field back so the next command starts from neutral values.
     */
    private VirtualTransfromInfo transformInfo;


    /**
     * When true, only wear ids found in the mine list or the goods list are put on during loading
     * and rebuilding, and applyDefaults takes off any others.
     */
    private boolean onlyOwnedWears = false;
    private boolean isSelf = false;
    private String uid = null;
    private String ownerId = null;

    /**
     * Wear ids of the last successful load or save; restoreWears rebuilds the outfit from it plus
     * the given items.
     */
    private List<String> wearsCache;

    public VirtualImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ogreImage is created before initView because initView attaches it to the render target, and
     * setCallbacks runs last because it needs the touchView that initView looks up.
     */
    public VirtualImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        personInfo = null;
        stateListener = null;
        touchView = null;
        ogreImage = new Ogre3DVirtualImage();
        transformInfo = new VirtualTransfromInfo();
        wearsCache = null;
        initView(context);
        setCallbacks();
    }

    /**
     * Registered on the person info in loadVirtualImage. Each handled-data event that has an extra
     * string is forwarded to the renderer as command 1 for the current person; events without an
     * extra are ignored.
     */
    private IDataHandleListener dataHandleListener = new IDataHandleListener() {
        @Override
        public void onDataHandledWithExtra(String str, String extra) {
            if (ogreImage != null) {
                ogreImage.sendCommand(personInfo, 1, extra);
            }
        }

        @Override
        public void onDataHandled(String str) {

        }
    };

    /**
     * Called from onScale with the scale value; its body is empty, so a scale gesture only updates
     * lastTouchAngle.
     */
    private void onRotationChanged(double rotationY) {

    }

    /**
     * Sends a one-off Y rotation: for rotation 30.0 the euler's Ry becomes 30.0, the JSON is sent
     * as command 8, then Ry goes back to 0.0 so the following resetView or rotation does not
     * resend 30.0. Nothing is sent when the transform or its euler is null or the JSON is empty.
     */
    private void rotateY(double rotationY) {

        if (transformInfo != null && transformInfo.getTransformEuler() != null) {
            transformInfo.getTransformEuler().setRy(rotationY);

            final String extra = transformInfo.getJsonString();
            if (ogreImage != null && !TextUtils.isEmpty(extra)) {
                // 8: transform command
                ogreImage.sendCommand(personInfo, 8, extra);
            }

            transformInfo.getTransformEuler().setRy(0.0);
        }
    }

    /**
     * Unit of the default action last started by resetView; onInfo compares the renderer's info
     * string with it to know when the reset pose is playing.
     */
    private String currentActionUnit = null;


    /**
     * Set by applyDefaults and cleared on every screenshot outcome, so each save request lets at
     * most one matching onInfo start a screenshot.
     */
    private boolean snapshotPending = false;
    // when set, results are not reported to the state listener
    private boolean suppressCallbacks = false;

    /**
     * Persists the current outfit together with the screenshot at filePath. The property info
     * carries all wears, the image id, the gender and the logged-in user's id; it reads personInfo
     * directly, so this runs only after a successful load.
     */
    private void saveImage(String filePath) {
        VirtualPropertyInfo info = new VirtualPropertyInfo();
        info.setWears(personInfo.getAllWears());
        info.setId(personInfo.imageId);
        info.setGender(personInfo.getGender());
        info.setUid(UserUtilsLite.getUserId());


        VirtualSaveManager.save(info.getJsonString(true), filePath, personInfo.getGender(), personInfo.imageId, new IVirtualSaveStateListener() {
            @Override
            public void onFailed(int code) {
                if (stateListener != null && !suppressCallbacks) {
                    stateListener.onResult(false);
                }
            }

            @Override
            public void onSuccess() {
                // Clears VirtualConfig's need-save state once the save has succeeded.
                VirtualConfig.setNeedSave(false);

                if (ogreImage != null && !suppressCallbacks) {
                    VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getSavedAction(genderBean);
                    if (actionBean != null) {
                        ogreImage.playAction(personInfo, actionBean.getUnit(), actionBean.getDuration());
                    }
                }
                // The cache is refreshed only on success, so restoreWears falls back to the last
                // outfit that was actually saved.
                if (wearsCache == null) {
                    wearsCache = new ArrayList<>();
                } else {
                    wearsCache.clear();
                }
                wearsCache.addAll(personInfo.getAllWears());

                if (stateListener != null && !suppressCallbacks) {
                    stateListener.onResult(true);
                }

                // Posted on each successful save regardless of suppressCallbacks.
                EventBusManager.getInstance().getEventBus().post(new LiveVirtualImageView.LiveVirtualImageViewUpdateBean(true));
            }
        });
    }

    /**
     * Wires the two event sources: touch gestures into the renderer, and renderer callbacks into
     * action playback and the screenshot step of the save chain.
     */
    private void setCallbacks() {

        // Each touch callback reads touchEnabled first, so gestures made before a load completes
        // have no effect.
        touchView.setTouchCallback(new VirtualTouchView.TouchCallback() {
            @Override
            public void onScale(double scale) {
                boolean enabled = touchEnabled;
                if (!enabled) {
                    return;
                }
                onRotationChanged(scale);
                lastTouchAngle = scale;
            }

            @Override
            public void onTap(float lastX, float lastY, float x, float y) {
                boolean enabled = touchEnabled;
                if (!enabled) {
                    return;
                }
                if (ogreImage != null) {
                    // Only the tap's current coordinates go to the renderer; lastX and lastY are
                    // not used.
                    ogreImage.touchAt(personInfo, x, y);
                }
            }

            @Override
            public void onRotate(double rotation) {
                boolean enabled = touchEnabled;
                if (!enabled) {
                    return;
                }
                rotateY(rotation);
            }
        });

        ogreImage.setVirtualImageCallBack(new Ogre3DVirtualImage.VirtualImageCallBack() {

            // When the renderer reports a timeout, the gender's default action is replayed;
            // nothing plays if the configuration has none.
            @Override
            public void onTimeout() {
                if (ogreImage != null) {
                    VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getDefaultAction(genderBean);
                    if (actionBean != null) {
                        ogreImage.playAction(personInfo, actionBean.getUnit(), actionBean.getDuration());
                    }
                }
            }

            // After a PK finishes, the gender's PK action is played if one is configured.
            @Override
            public void onPkFinished() {
                if (ogreImage != null) {
                    VirtualCommonBean.GenderBean.ActionBeans.ActionBean pkActionBean = VirtualConfig.getPkAction(genderBean);
                    if (pkActionBean != null) {
                        ogreImage.playAction(personInfo, pkActionBean.getUnit(), pkActionBean.getDuration());
                    }
                }
            }

            // Completes the first stage of saving: a screenshot is taken only while a snapshot is
            // pending and the info equals the unit that resetView started, such as the default
            // action's unit.
            @Override
            public void onInfo(String info) {
                if (snapshotPending && TextUtils.equals(currentActionUnit, info)) {
                    takeScreenshot();
                }
            }
        });
    }

    /**
     * Inflates the layout into this view, binds the renderer to the texture view's target with FIT
     * display, and keeps the renderer's layout in step with the texture view's bounds. The touch
     * view starts with its scale reset and inactive.
     */
    private void initView(Context context) {
        inflate(context, R.layout.apo, this);
        renderView = findViewById(R.id.enl);
        ogreImage.attachRenderTarget(renderView.getRenderTarget(), null);

        ogreImage.setDisplayMode(DisplayMode.FIT);


        renderView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ogreImage.updateLayout(left, top, right, bottom);
            }
        });
        touchView = findViewById(com.qihoo.qchatkit.R.id.touch_view);
        touchView.resetScale();
        touchView.setActive(false);
        touchEnabled = false;
    }


    /**
     * Forwards the flag to the touch view only; the touchEnabled gate used by the callbacks is
     * controlled by loadVirtualImage.
     */
    public void setTouchEnabled(boolean enabled) {
        if (touchView != null) {
            touchView.setTouchEnabled(enabled);
        }
    }

    /**
     * Captures the scene to tmp.png in the screenshot directory, deleting any earlier file there
     * first. Success records the path in VirtualConfig and hands it to saveImage; failure reports
     * false unless suppressed. Either way snapshotPending is cleared.
     */
    private void takeScreenshot() {
        if (ogreImage != null) {
            String shotSavePath = VirtualConfig.getScreenshotDir() + "tmp.png";
            FileUtilsLite.deleteFile(shotSavePath);
            ogreImage.takeScreenshot(shotSavePath, new IOgreScreeanShotListener() {
                @Override
                public void onFailed() {
                    if (stateListener != null && !suppressCallbacks) {
                        stateListener.onResult(false);
                    }
                    snapshotPending = false;
                }

                @Override
                public void onSuccess(String filePath) {
                    VirtualConfig.setScreenshotPath(filePath);
                    saveImage(filePath);
                    snapshotPending = false;
                }
            });
        } else {
            snapshotPending = false;
            if (stateListener != null && !suppressCallbacks) {
                stateListener.onResult(false);
            }
        }
    }

    /**
     * Returns false without showing anything when the global status is above 1 or no person info
     * is found. uid, ownerId, isSelf and onlyOwnedWears are updated before these checks, and touch
     * stays disabled in those cases.
     */
    public boolean loadVirtualImage(String ownerId, String uid, String sno, String dno, boolean onlyOwnedWears, List<String> defaultSceneBagItems) {
        touchEnabled = false;
        this.onlyOwnedWears = onlyOwnedWears;
        this.uid = uid;
        // isSelf is true only when the requested uid equals the logged-in user's id.
        if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
            isSelf = true;
        } else {
            isSelf = false;
        }


        this.ownerId = ownerId;
        if (VirtualGlobal.getStatus() > 1) {
            return false;
        }
        personInfo = VirtualGiftManager.getInstance().getPersonInfo(this.ownerId, this.uid, sno, dno, false);

        if (personInfo == null) {
            return false;
        }
        personInfo.setDataHandleListener(dataHandleListener);

        if (TextUtils.equals(personInfo.getGender(), "F")) {
            genderBean = VirtualCommonManager.getInstance().getFemaleBean();
        } else {
            genderBean = VirtualCommonManager.getInstance().getMaleBean();
        }

        // Stays 0 when the gender has no default action; it is passed to showImage along with the
        // scene id.
        long actionBeanDuration = 0;
        VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getDefaultAction(genderBean);
        if (actionBean != null) {
            personInfo.imageAction = actionBean.getUnit();
            actionBeanDuration = actionBean.getDuration();
        }

        personInfo.imageStandard = genderBean.getDollID();

        // The stored wear list is replayed onto a cleared outfit, filtered by onlyOwnedWears.
        personInfo.clearWears();
        if (personInfo.listWears != null && personInfo.listWears.size() > 0) {
            for (int i = 0; i < personInfo.listWears.size(); i++) {
                String wearId = personInfo.listWears.get(i);
                if (onlyOwnedWears) {
                    if (VirtualMineListManager.getInstance().contains(wearId) || VirtualGoodsListManager.getInstance().contains(wearId)) {
                        personInfo.putOn(null, wearId, false);
                    }
                } else {
                    personInfo.putOn(null, wearId, false);
                }
            }

            // Default scene bag items are applied only when the person already has wears. count
            // starts at the item count and drops for each item whose real id is downloaded and put
            // on: with 3 items and 1 downloaded it ends at 2, which gives the partial message,
            // while 0 gives the success message and 3 gives the not-downloaded one.
            if (defaultSceneBagItems != null && !defaultSceneBagItems.isEmpty()) {
                int count = defaultSceneBagItems.size();
                StringBuilder toastBuilder = new StringBuilder();
                for (int i = 0; i < defaultSceneBagItems.size(); i++) {
                    String item = defaultSceneBagItems.get(i);
                    String itemRealId = VirtualGoodsListManager.getInstance().getRealId(item);
                    if (!TextUtils.isEmpty(itemRealId) && VirtualImageManager.getInstance().isDownloaded(itemRealId)) {
                        personInfo.putOn(null, itemRealId, false);
                        count--;
                    }
                }
                if (count == defaultSceneBagItems.size()) {
                    toastBuilder.append("资源未下载，请到我的形象中手动穿戴");
                } else if (count > 0 && count < defaultSceneBagItems.size()) {
                    toastBuilder.append("部分资源未下载，请到我的形象中手动穿戴");
                } else if (count == 0){
                    toastBuilder.append("穿戴成功");
                }


                ToastUtils.showToast(AppEnvLite.getContext(),toastBuilder.toString());
            }

            // Replaces the stored list with the full outfit, which now includes any bag items put
            // on above.
            personInfo.listWears = personInfo.getAllWears();

            if (wearsCache == null) {
                wearsCache = new ArrayList<>();
            } else {
                wearsCache.clear();
            }
            // The cache is cleared before refilling, as in saveImage, so a repeated load on the
            // same view does not keep the earlier entries.
            wearsCache.addAll(personInfo.listWears);
        }

        // Shows the avatar with the gender's scene id; this runs even when the person had no
        // wears.
        ogreImage.showImage(personInfo, genderBean.getSenceID(), actionBeanDuration);

        // For the user's own image with a pending save, applyDefaults(true) starts the
        // snapshot-and-save chain with the listener reports and the saved action suppressed.
        if (isSelf && VirtualConfig.isNeedSave()) {
            applyDefaults(true);
        }

        touchEnabled = true;
        return true;
    }


    public void setStateListener(IVirtualStateListener listener) {
        stateListener = listener;
    }


    /**
     * Also called from onDetachedFromWindow; onAttachedToWindow turns rendering back on.
     */
    public void pauseRendering() {
        if (ogreImage != null) {
            ogreImage.setRenderRunning(false);
        }
    }


    /**
     * With needResult true, the item is mapped to its real id through the goods list and the
     * method recurses with false, and a null real id means nothing is taken off. With false, the
     * id is used as given.
     */
    public void takeOff(String item, boolean needResult) {
        if (needResult) {
            String itemRealId = VirtualGoodsListManager.getInstance().getRealId(item);
            if (itemRealId != null) {
                takeOff(itemRealId, false);
            }
        } else if (personInfo != null) {
            personInfo.takeOff(null, item, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ogreImage != null) {
            ogreImage.setRenderRunning(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseRendering();
    }


    /**
     * When onlyOwnedWears is set, takes off wears that are not owned, walking from the last index
     * down. It then resets the pose and action and arms the screenshot. Passing true suppresses
     * the listener reports and the saved action of the coming save, while false lets them through.
     */
    public void applyDefaults(boolean callback) {
        List<String> wearsArray = personInfo.getAllWears();

        if (onlyOwnedWears) {
            for (int i = wearsArray.size() - 1; i >= 0; i--) {
                if (!VirtualMineListManager.getInstance().contains(wearsArray.get(i))
                        && !VirtualGoodsListManager.getInstance().contains(wearsArray.get(i))) {
                    personInfo.takeOff(null, wearsArray.get(i), true);
                }
            }
        }

        resetView();
        suppressCallbacks = callback;
        snapshotPending = true;
    }


    /**
     * Null when no person has been loaded.
     */
    public List<String> getAllWears() {
        if (personInfo != null) {
            return personInfo.getAllWears();
        }
        return null;
    }

    /**
     * Mirrors takeOff: needResult true maps the item to its real id and recurses, skipping ids
     * that have no mapping.
     */
    public void putOn(String item, boolean needResult) {
        if (needResult) {
            String itemRealId = VirtualGoodsListManager.getInstance().getRealId(item);
            if (itemRealId != null) {
                putOn(itemRealId, false);
            }
        } else {
            if (personInfo != null) {
                personInfo.putOn(null, item, true);
            }
        }
    }


    /**
     * Replaces the outfit with the gender's default wears plus the given items, which are mapped
     * to real ids when needResult is true. All current wears are taken off first. The list is
     * rebuilt only if it was non-empty and a gender bean exists; then the renderer gets the list
     * and the default action plays.
     */
    public void setWears(List<String> items, boolean needResult) {
        if (personInfo == null) {
            return;
        }

        List<String> wearsArray;
        if (personInfo != null) {
            wearsArray= personInfo.getAllWears();
            if(wearsArray != null &&wearsArray.size() > 0) {
                for (int i = 0; i < wearsArray.size(); i++) {
                    String wearId = wearsArray.get(i);
                    personInfo.takeOff(null, wearId, false);
                }
            }
        }

        List<String> wearsToUse = new ArrayList<>();
        if (items != null && items.size() > 0) {
            if (needResult) {
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    String itemRealId = VirtualGoodsListManager.getInstance().getRealId(item);
                    if (itemRealId != null) {
                        wearsToUse.add(itemRealId);
                    }
                }
            } else {
                wearsToUse.addAll(items);
            }
        }

        if (personInfo.listWears != null && personInfo.listWears.size() > 0
                && genderBean != null) {
            personInfo.listWears.clear();
            personInfo.listWears.addAll(genderBean.getDefaultWears());
            personInfo.listWears.addAll(wearsToUse);

            for (int i = 0; i < personInfo.listWears.size(); i++) {
                String wearId = personInfo.listWears.get(i);
                if (onlyOwnedWears) {
                    if (VirtualMineListManager.getInstance().contains(wearId) || VirtualGoodsListManager.getInstance().contains(wearId)) {
                        personInfo.putOn(null, wearId, false);
                    }
                } else {
                    personInfo.putOn(null, wearId, false);
                }
            }

            personInfo.listWears = personInfo.getAllWears();
        }

        ogreImage.updateWears(personInfo, personInfo.listWears);

        VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getDefaultAction(genderBean);
        if (actionBean != null) {
            ogreImage.playAction(personInfo, actionBean.getUnit(), actionBean.getDuration());
        }
    }


    /**
     * Like setWears, but the rebuilt list starts from wearsCache, the outfit of the last load or
     * successful save, instead of the gender's default wears. For example, cache [a, b] and items
     * [c] rebuild the list as [a, b, c] before filtering.
     */
    public void restoreWears(List<String> items, boolean needResult) {
        if (personInfo == null) {
            return;
        }

        List<String> wearsArray;
        if (personInfo != null) {
            wearsArray= personInfo.getAllWears();
            if(wearsArray != null &&wearsArray.size() > 0) {
                for (int i = 0; i < wearsArray.size(); i++) {
                    String wearId = wearsArray.get(i);
                    personInfo.takeOff(null, wearId, false);
                }
            }
        }

        List<String> wearsToUse = new ArrayList<>();
        if (items != null && items.size() > 0) {

            if (needResult) {
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    String itemRealId = VirtualGoodsListManager.getInstance().getRealId(item);
                    if (itemRealId != null) {
                        wearsToUse.add(itemRealId);
                    }
                }
            } else {
                wearsToUse.addAll(items);
            }
        }

        if (personInfo.listWears != null && personInfo.listWears.size() > 0) {

            personInfo.listWears.clear();
            personInfo.listWears.addAll(wearsCache);
            personInfo.listWears.addAll(wearsToUse);

            for (int i = 0; i < personInfo.listWears.size(); i++) {
                String wearId = personInfo.listWears.get(i);
                if (onlyOwnedWears) {
                    if (VirtualMineListManager.getInstance().contains(wearId) || VirtualGoodsListManager.getInstance().contains(wearId)) {
                        personInfo.putOn(null, wearId, false);
                    }
                } else {
                    personInfo.putOn(null, wearId, false);
                }
            }
            personInfo.listWears = personInfo.getAllWears();
        }

        ogreImage.updateWears(personInfo, personInfo.listWears);

        VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getDefaultAction(genderBean);
        if (actionBean != null) {
            ogreImage.playAction(personInfo, actionBean.getUnit(), actionBean.getDuration());
        }
    }

    /**
     * Resets the touch scale, sends a transform with the reset flag set to 1 and then clears it,
     * and starts the default action. Recording its unit in currentActionUnit lets onInfo recognise
     * it when a snapshot is pending.
     */
    public void resetView() {
        if (touchView != null) {
            touchView.resetScale();
        }

        if (transformInfo != null && transformInfo.getTransformEuler() != null) {
            transformInfo.setIsReset(1);
            final String extra = transformInfo.getJsonString();
            if (ogreImage != null && !TextUtils.isEmpty(extra)) {
                // 8: transform command
                ogreImage.sendCommand(personInfo, 8, extra);
            }
            transformInfo.setIsReset(0);
        }

        if (ogreImage != null) {
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean actionBean = VirtualConfig.getDefaultAction(genderBean);
            if (actionBean != null) {
                currentActionUnit = actionBean.getUnit();
                ogreImage.playAction(personInfo, actionBean.getUnit(), actionBean.getDuration());
            }
        }
    }

}
