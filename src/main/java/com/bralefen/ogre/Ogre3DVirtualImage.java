/*
 * Builds 3D avatar scenes and plays them on a render surface: gift scenes with a sender and a
 * receiver, PK battle scenes, and looping edit or user previews. Each show method reads a scene
 * folder under configRoot (config.json, plus animate.json for gifts and PKs), writes per-role
 * config files into temporary folders, and passes the serialized scene either to a fresh
 * Virtual3DLayer on the gift widget or to the shared VirtualPKWidget. Engine events come back
 * through onNotify, which updates the isIdle/isPlaying/isFinished flags and the health-bar arrays
 * and forwards start, end, error and capture to the stored callbacks. A WeakHandler on the main
 * looper delivers two delayed messages: 1 calls callBack.onTimeout and 2 hides the invade banner.
 * When no OgreWidgetListener is set, setRenderTarget must run before the first show, because
 * widget creation needs the screen surface.
 */
package com.bralefen.ogre;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.WidgetZorder;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.anim.GuardEffectAnimCallback;
import com.bralefen.gift.virtualimage.VirtualImageManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.OgreWidget;
import com.bralefen.video_render.widget.VirtualPKWidget;
import com.bralefen.video_render.widget.ogre.Virtual3DLayer;
import com.bralefen.virtualimage.info.VirtualAnimateInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.listener.IOgreScreeanShotListener;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.ixvavan.kuaiya.R;
import com.welsatix.ogre.MTOgreRoleCreator;
import com.welsatix.ogre.base.MTOgreScene;
import com.welsatix.ogre.edit.EDScreenCoordsInfo;
import com.welsatix.utils.MTFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class Ogre3DVirtualImage implements IGift3DBaseListener, WeakHandler.IHandler {

    /**
     * Log tag; it is also part of the LogManager key that notifyEffectFailed writes to.
     */
    final String tag = Ogre3DVirtualImage.class.getSimpleName();
    /**
     * Read once when the class loads and shared by every instance. Folder names are appended to it
     * directly with no separator, so "g1" gives configRoot + "g1".
     */
    static String configRoot = VirtualConfig.getRootDir();
    /**
     * Set only by setRenderTarget; getGiftWidget returns null while it is unset, and the widget
     * viewport and visibility calls pass it through.
     */
    private TargetScreenSurface screenSurface;
    /**
     * Created on demand in showVirtual3D and reused by later scenes; it is cleared only when a
     * release callback reports that the widget was destroyed.
     */
    private OgreWidget giftWidget;
    /**
     * When set, it creates and destroys the gift widget instead of getGiftWidget and
     * OgreWidget.tryDestroy.
     */
    private OgreWidgetListener widgetListener;
    /**
     * Holds at most one layer, the one for the scene on screen. showVirtual3D replaces it,
     * stopVirtual3D destroys and nulls it, and role commands are dropped while it is null.
     */
    private Virtual3DLayer virtual3DLayer;
    /**
     * Replaced on every showVirtualGift or showGuardPk call, so callbacks from a running scene go
     * to whichever caller started the newest one.
     */
    private EffectAnimCallback effectCallback;
    private AnimCaptureCallback captureCallback;
    /**
     * Cached config-file path for the edit or user item last used; getEditConfigPath compares
     * against it to decide when to wipe the folder.
     */
    private String editTmpConfigPath = null;
    private String receiverEditConfigPath = null;
    private String senderEditConfigPath = null;
    private String receiverConfigPath = null;
    private String senderConfigPath = null;
    private VirtualImageCallBack callBack;
    /**
     * Main-looper handler. What 1 is the scene timeout and what 2 hides the PK invade banner;
     * every scene start clears pending 1s, and stopVirtual clears pending 2s.
     */
    WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private IOgreScreeanShotListener screenShotListener = null;
    /**
     * Set only by showGuardPk; the guard-specific callbacks and notifyGuardEffect read it, and
     * they skip that work while it is null.
     */
    RenderGiftInfo giftInfo;
    /**
     * False while a gift or PK scene runs; onNotify ignores end, error and stop events while it is
     * true, so each run is wound down only once.
     */
    AtomicBoolean isIdle = new AtomicBoolean(true);
    /**
     * True only for gift and PK scenes; edit and user scenes clear it, so their start event
     * schedules no capture.
     */
    AtomicBoolean isPlaying = new AtomicBoolean(false);
    /**
     * False from a gift or PK start until the scene is wound down; resetWhenIdle uses it to end a
     * scene that never reported its own end.
     */
    AtomicBoolean isFinished = new AtomicBoolean(true);
    /**
     * Delay in ms between the scene-start event and captureCallback.onCapture, taken from the
     * gift's screen time.
     */
    long durationMs = 3000L;
    /**
     * Keyed by action magicName and refilled for each PK; onNotify looks up the event's string
     * argument here to find the part that drives the health bars.
     */
    HashMap<String, PKActionItem> pkActionMap = new HashMap<>();
    HashMap<String, PKActionItem> beidaActionMap = new HashMap<>();
    HashMap<String, PKActionItem> commonActionMap = new HashMap<>();
    /**
     * Created by the first showVirtualPk and kept afterwards; later PKs reuse it.
     */
    VirtualPKWidget pkWidget;
    /**
     * The 24-float arrays start empty and are replaced by OgreUtils.buildHaemalArray results in
     * applyPkProgress; showVirtualPk and updateHaemal pass them to the widget unchanged.
     */
    float[] senderPosArray = new float[24];
    float[] senderMirrorArray = new float[24];
    float[] receiverPosArray = new float[24];
    float[] receiverMirrorArray = new float[24];
    /**
     * Progress ratios taken from the PK action items: the sender/receiver pair belongs to
     * non-mirrored parts, and the start/end pair to parts with isMirror 0.
     */
    float senderProgress = 0;
    float pkProgressStart = 0;
    float receiverProgress = 0;
    float pkProgressEnd = 0;
    /**
     * Banner for invade PKs. A finished avatar download can replace it from a callback, and
     * recycleInvadeBitmap clears it.
     */
    Bitmap invadeBitmap = null;
    private boolean isLandscape = false;
    private DisplayMode displayMode = DisplayMode.CLIP;

    /**
     * Colour pairs passed to buildHaemalArray. The sender pair and its mirror copy hold equal
     * values in separate arrays, and mirrorFactors goes with every call.
     */
    int[] senderColors = {11545132, 15877179};
    int[] senderColorsMirror = {11545132, 15877179};
    int[] receiverColors = {16735237, 16768854};
    float[] mirrorFactors = {-1, 1};


    private String getSenderEditConfigPath() {
        // The first call wipes and recreates the sender_edit_tmp folder; later calls return the
        // cached path, and writes overwrite the same file.
        if (senderEditConfigPath == null) {
            String tempGiftPath = configRoot + "sender_edit_tmp";
            FileUtilsLite.deleteDirRecursive(tempGiftPath);
            FileUtilsLite.ensureDir(tempGiftPath);
            senderEditConfigPath = tempGiftPath + File.separator + "config.json";
        }
        return senderEditConfigPath;
    }

    private String getEditConfigPath(String currentUserEidt) {
        // Example: "edit_tmp" and then "edit_other_tmp" wipes the second folder; asking for
        // "edit_tmp" again wipes it once more, because the cache now holds the other path.
        String tempRolePath = configRoot + currentUserEidt;
        String configPath = tempRolePath + File.separator + "config.json";
        // the cached path belongs to one item name only, rebuild it when another name is asked for
        if (!configPath.equals(editTmpConfigPath)) {
            FileUtilsLite.deleteDirRecursive(tempRolePath);
            FileUtilsLite.ensureDir(tempRolePath);
            editTmpConfigPath = configPath;
        }
        return editTmpConfigPath;
    }

    private String getReceiverConfigPath() {
        // Same lazy pattern as the sender path: the receiver_tmp folder is cleared only once per
        // instance, on the first gift scene that has a receiver.
        if (receiverConfigPath == null) {
            String tempGiftPath = configRoot + "receiver_tmp";
            FileUtilsLite.deleteDirRecursive(tempGiftPath);
            FileUtilsLite.ensureDir(tempGiftPath);
            receiverConfigPath = tempGiftPath + File.separator + "config.json";
        }
        return receiverConfigPath;
    }

    private String getSenderConfigPath() {
        // Cleared once per instance; every later gift scene with a sender overwrites the same
        // sender_tmp/config.json.
        if (senderConfigPath == null) {
            String tempGiftPath = configRoot + "sender_tmp";
            FileUtilsLite.deleteDirRecursive(tempGiftPath);
            FileUtilsLite.ensureDir(tempGiftPath);
            senderConfigPath = tempGiftPath + File.separator + "config.json";
        }
        return senderConfigPath;
    }


    /**
     * @param destroy 是否destroyWidget
     */
    private void tryReleaseWidget1(boolean destroy) {
        // Runs as the callback from OgreWidget.tryDestroy in stopVirtual3D. The field is dropped
        // only when the widget reports it was destroyed; otherwise the next showVirtual3D reuses
        // the same widget.
        LivingLog.logInfo(tag, "stopVirtual3D1 tryDestroy " + destroy);
        if (destroy) {
            giftWidget = null;
        }
    }


    /**
     * @param destroy 是否destroyWidget
     */
    private void tryReleaseWidget2(boolean destroy) {
        // Same as the first release callback, but reached through widgetListener.destroyWidget
        // when a listener owns the widget.
        LivingLog.logInfo(tag, "stopVirtual3D2 tryDestroy " + destroy);
        if (destroy) {
            giftWidget = null;
        }
    }


    /**
     * Builds and starts a gift scene synchronously. It returns false for an empty giftId, an empty
     * or missing config.json, or a negative scene.load result, and true once showVirtual3D has
     * been called, whatever the widget does with the scene.
     */
    private boolean showGiftScene(VirtualPersonInfo receiver, VirtualPersonInfo sender, String giftId, boolean landscape, long screenTime) {

        if (TextUtils.isEmpty(giftId)) {
            return false;
        }

        if (handler != null) {
            // A pending timeout from an earlier edit or user scene would otherwise fire
            // callBack.onTimeout during this gift.
            handler.removeMessages(1);
        }

        String animateJsonData = FileUtils.readFileToString(configRoot + giftId + File.separator + "animate.json");
        String beginData = OgreUtils.getSceneBeginData(animateJsonData, configRoot, giftId);

        // Gson gives null for empty input, so a missing animate.json skips the duration, fade and
        // position overrides below instead of failing.
        VirtualAnimateInfo animateInfo = new Gson().fromJson(animateJsonData, VirtualAnimateInfo.class);

        String configSerialData = MTFileUtils.readFile(configRoot + giftId + File.separator + "config.json");
        if (TextUtils.isEmpty(configSerialData)) {
            Log.e(tag, "showGift: error configSerialData == null");
            return false;
        }

        MTOgreScene scene = new MTOgreScene();
        int retv = scene.load(configSerialData);
        if (retv < 0) {
            Log.e(tag, "showEdit: error = " + retv);
            return false;
        }
        // Relative resource names inside the scene and its role items resolve against configRoot.
        scene.setBaseRes(configRoot);
        VirtualConfig.applyPbrProfile(scene);

        // use external
        if (!TextUtils.isEmpty(beginData)) {
            scene.addSceneBegin(beginData);
        }

        // change duration/fadein/out/position to scene
        if (animateInfo != null) {
            scene.setDuration(animateInfo.getDuration());
            scene.setColorFade(animateInfo.getColorFade().getDuration(), animateInfo.getColorFade().getFadeIn(), animateInfo.getColorFade().getFadeOut());
            if (landscape) {
                scene.setPosition(animateInfo.getPositionLand().getX(), animateInfo.getPositionLand().getY(), animateInfo.getPositionLand().getWidth(), animateInfo.getPositionLand().getHeight());
            } else {
                scene.setPosition(animateInfo.getPosition().getX(), animateInfo.getPosition().getY(), animateInfo.getPosition().getWidth(), animateInfo.getPosition().getHeight());
            }
        }

        // A role is added only when id, standard and action are all present. The action path is
        // joined under the gift folder: giftId "g1" and action "wave" give "g1/wave".
        if (receiver != null && !TextUtils.isEmpty(receiver.imageId) && !TextUtils.isEmpty(receiver.imageStandard) && !TextUtils.isEmpty(receiver.imageAction)) {
            MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(receiver.imageId, receiver.imageStandard);
            if (receiver.listWears != null && receiver.listWears.size() > 0) {
                for (String wear : receiver.listWears) {
                    roleCreator.add(wear);
                }
            }
            if (!TextUtils.isEmpty(receiver.imageAction)) {
                roleCreator.add(giftId + File.separator + receiver.imageAction);
            }
            String roleJsonData = roleCreator.getRoleInfo();
            // The role JSON goes to configRoot/receiver_tmp/config.json, and the scene item uses
            // the same folder name, so the two strings must stay in step.
            MTFileUtils.writeFileString(getReceiverConfigPath(), roleJsonData);
            scene.addSceneItem("receiver_tmp");
        }

        if (sender != null && !TextUtils.isEmpty(sender.imageId) && !TextUtils.isEmpty(sender.imageStandard) && !TextUtils.isEmpty(sender.imageAction)) {
            MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(sender.imageId, sender.imageStandard);
            if (sender.listWears != null && sender.listWears.size() > 0) {
                for (String wear : sender.listWears) {
                    roleCreator.add(wear);
                }
            }
            if (!TextUtils.isEmpty(sender.imageAction)) {
                roleCreator.add(giftId + File.separator + sender.imageAction);
            }
            String roleJsonData = roleCreator.getRoleInfo();
            MTFileUtils.writeFileString(getSenderConfigPath(), roleJsonData);
            scene.addSceneItem("sender_tmp");
        }

        // The flags must be set before showVirtual3D, because the start event checks isPlaying to
        // schedule the capture and later events check isIdle.
        isIdle.set(false);
        isFinished.set(false);
        isPlaying.set(true);
        durationMs = screenTime;
        // Not looped and not square, so a newly created widget gets a landscape or portrait type
        // from the surface shape.
        showVirtual3D(scene.getSceneConfig(), false, false, this);
        return true;
    }

    private boolean showPkSceneAsync(VirtualPKInfo pkInfo, String giftId, boolean landscape, long screenTime) {
        // All file reading and scene building runs on the IO worker, and the method returns true
        // as soon as the job is queued. Every failure inside is reported later through
        // notifyEffectFailed.
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {

                if (pkInfo == null) {
                    LogManager.getInstance().i("virtualpk", "virtualpk VirtualPKInfo is null");
                    notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }

                if (TextUtils.isEmpty(giftId)) {
                    LogManager.getInstance().i("virtualpk", "virtualpk sceneId is null");
                    notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }

                if (handler != null) {
                    handler.removeMessages(1);
                }

                String animateJsonData = FileUtils.readFileToString(configRoot + giftId + File.separator + "animate.json");
                String beginData = OgreUtils.getSceneBeginData(animateJsonData, configRoot, giftId);
                // Unlike the gift path, a null animateInfo is a failure here, because
                // showVirtualPk reads its positions without a check.
                VirtualAnimateInfo animateInfo = JSONUtils.fromJson(VirtualAnimateInfo.class, animateJsonData);
                if (animateInfo == null) {
                    LogManager.getInstance().i("virtualpk", "virtualpk animateInfo is null");
                    notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }

                String tempConfigPath = configRoot + giftId + File.separator + "config.json";
                String configSerialData = MTFileUtils.readFile(tempConfigPath);
                if (TextUtils.isEmpty(configSerialData)) {
                    LogManager.getInstance().i("virtualpk", "virtualpk error configSerialData == null" + tempConfigPath);
                    Log.e(tag, "showGift: error configSerialData == null");
                    notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }

                MTOgreScene scene = new MTOgreScene();
                int retv = scene.load(configSerialData);
                // A negative load result means the config did not parse into a scene; the PK is
                // reported as failed and nothing is shown.
                if (retv < 0) {
                    LogManager.getInstance().i("virtualpk", "virtualpk MTOgreScene.load error : " + retv);
                    Log.e(tag, "showEdit: error = " + retv);
                    notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }

                scene.setBaseRes(configRoot);
                VirtualConfig.applyPbrProfile(scene);

                // use external
                if (!TextUtils.isEmpty(beginData)) {
                    scene.addSceneBegin(beginData);
                }

                // change duration/fadein/out/position to scene
                if (animateInfo != null) {
                    scene.setDuration(animateInfo.getDuration());
                    scene.setColorFade(animateInfo.getColorFade().getDuration(), animateInfo.getColorFade().getFadeIn(), animateInfo.getColorFade().getFadeOut());
                    if (landscape) {
                        scene.setPosition(animateInfo.getPositionLand().getX(), animateInfo.getPositionLand().getY(), animateInfo.getPositionLand().getWidth(), animateInfo.getPositionLand().getHeight());
                    } else {
                        scene.setPosition(animateInfo.getPosition().getX(), animateInfo.getPosition().getY(), animateInfo.getPosition().getWidth(), animateInfo.getPosition().getHeight());
                    }
                }

                // Any exception while building roles, story or bitmaps is logged and reported as a
                // failed effect, so the caller's callback still gets onAnimError.
                try {
                    String senderName = "";
                    String receiverName = "";

                    //拼接动作技能角色信息
                    if (pkInfo.roles != null && !pkInfo.roles.isEmpty()) {
                        // Roles with isMirror 0 set the sender name and all others set the
                        // receiver name, each cut to 8 characters; a later role on the same side
                        // overwrites the earlier name.
                        for (int j = 0; j < pkInfo.roles.size(); j++) {
                            VirtualPKInfo.Role mData = pkInfo.roles.get(j);
                            if (mData == null) {
                                continue;
                            }
                            if (mData.isMirror == 0) {
                                senderName = StringUtils.truncate(mData.name, 8, true);
                            } else {
                                receiverName = StringUtils.truncate(mData.name, 8, true);
                            }
                            // Roles whose gender is not "N" are built from the stored person's
                            // wears. Only units "Standard_nan" and "Standard_nv" produce a role
                            // file; other units add nothing.
                            if (!TextUtils.equals(mData.gender, "N")) {
                                VirtualPersonInfo vPerson = VirtualGiftManager.getInstance().getSenderImage(mData.property, false);
                                if (vPerson != null) {
                                    if (TextUtils.equals(mData.unit, "Standard_nan") || TextUtils.equals(mData.unit, "Standard_nv")) {
                                        MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(mData.uniqueName, mData.unit);
                                        if (vPerson.listWears != null && vPerson.listWears.size() > 0) {
                                            for (String wear : vPerson.listWears) {
                                                roleCreator.add(wear);
                                            }
                                        }
                                        String roleJsonData = roleCreator.getRoleInfo();
                                        // Each role gets its own folder named by its list index,
                                        // so the third role is written to pk_tmp_2 and added as
                                        // item pk_tmp_2.
                                        String configPath = OgreUtils.createTmpConfigPath(configRoot, "pk_tmp_" + j);
                                        if (!TextUtils.isEmpty(configPath)) {
                                            MTFileUtils.writeFileString(configPath, roleJsonData);
                                            scene.addSceneItem("pk_tmp_" + j);
                                        }
                                    }
                                } else {
                                    // The failure is reported but the loop goes on, so the
                                    // remaining roles are still added and the scene is still
                                    // shown.
                                    notifyEffectFailed("showGuardPK: personInfo is null" + mData.toString());
                                }
                            } else {
                                // Gender "N" roles take their single unit from the resource root
                                // instead of from a stored person.
                                MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(mData.uniqueName);
                                ArrayList<String> arrayList = new ArrayList<>();
                                arrayList.add(mData.unit);
                                roleCreator.addIdArray(configRoot, arrayList);
                                String roleJsonData = roleCreator.getRoleInfo();
                                String configPath = OgreUtils.createTmpConfigPath(configRoot, "pk_tmp_" + j);
                                if (!TextUtils.isEmpty(configPath)) {
                                    MTFileUtils.writeFileString(configPath, roleJsonData);
                                    scene.addSceneItem("pk_tmp_" + j);
                                }
                            }
                        }
                    }

                    int numLoops = 1;
                    // One pass of the story, with no end deviation.
                    scene.storySetEndDeviate(0.0f);
                    scene.storySetRepeatCnt(numLoops);

                    //拼接技能
                    if (pkInfo.actions != null && !pkInfo.actions.isEmpty()) {
                        // Progress and maps are reset only when the PK has actions; with no
                        // actions, the values from the previous PK stay and are passed to
                        // showVirtualPk.
                        pkProgressStart = 0;
                        senderProgress = 0;
                        receiverProgress = 0;
                        pkProgressEnd = 0;
                        pkActionMap.clear();
                        beidaActionMap.clear();
                        commonActionMap.clear();

                        VirtualPKInfo.Action action = null;
                        // Each non-null action becomes one story segment, opened and closed around
                        // its da, beida and common parts and named by magicName, which later
                        // events use as the map key.
                        for (int i = 0; i < pkInfo.actions.size(); i++) {
                            action = pkInfo.actions.get(i);
                            if (action != null) {
                                scene.storyBuildSegBegin();
                                scene.storySetSegMagicName(action.magicName);
                                if (action.da != null) {
                                    pkActionMap.put(action.magicName, action.da);
                                    boolean isInvalid = false;
                                    // The check runs only when both replacement arrays are
                                    // non-empty. If isVersionInvalid returns false for any unit in
                                    // either array, both arrays are swapped for their replacements
                                    // together.
                                    if (action.da.replaceActionArray.size() > 0 && action.da.replaceEffectArray.size() > 0) {
                                        for (PKActionItem.PKSpliteAction spliteAction : action.da.actionArray) {
                                            if (!VirtualImageManager.getInstance().isVersionInvalid(spliteAction.unit)) {
                                                LogManager.getInstance().i("virtualpk", "技能动作缺失需要替换技能" + spliteAction.unit);
                                                isInvalid = true;
                                                break;
                                            }
                                        }
                                        for (PKActionItem.PKSpliteAction spliteAction : action.da.effectArray) {
                                            if (!VirtualImageManager.getInstance().isVersionInvalid(spliteAction.unit)) {
                                                LogManager.getInstance().i("virtualpk", "技能特效缺失需要替换技能" + spliteAction.unit);
                                                isInvalid = true;
                                                break;
                                            }
                                        }

                                        if (isInvalid) {
                                            action.da.actionArray = action.da.replaceActionArray;
                                            action.da.effectArray = action.da.replaceEffectArray;
                                        }
                                    }
                                    // A role track is added only when there are action splices.
                                    // Each part with actions calls storySetSegDuration again on
                                    // the same segment.
                                    if (action.da.actionArray.size() > 0) {
                                        scene.storyAddSegRole(action.da.uniqueName, configRoot, "", action.da.isMirror);
                                        scene.storySetSegDuration(action.da.duration);
                                        for (PKActionItem.PKSpliteAction spliteAction : action.da.actionArray) {
                                            scene.storySegRoleAddSplice(spliteAction.time, spliteAction.unit, spliteAction.type);
                                        }
                                    }

                                    if (action.da.effectArray.size() > 0) {
                                        scene.storyAddSegEffect(action.da.uniqueName, configRoot, "", action.da.isMirror);
                                        for (PKActionItem.PKSpliteAction pkSpliteAction : action.da.effectArray) {
                                            scene.storySegEffectAddSplice(pkSpliteAction.time, pkSpliteAction.unit);
                                        }
                                    }

                                    // Only the first action sets the opening bar values, so the
                                    // widget starts with the bars at that action's startInfo.
                                    if (i == 0) {
                                        applyPkProgress(action.da, true);
                                    }
                                }

                                if (action.beida != null) {
                                    beidaActionMap.put(action.magicName, action.beida);
                                    boolean isInvalid = false;
                                    // Same replacement rule as the da part: both replacement
                                    // arrays must be non-empty, and a false result from
                                    // isVersionInvalid on any unit swaps both arrays together.
                                    if (action.beida.replaceActionArray.size() > 0 && action.beida.replaceEffectArray.size() > 0) {
                                        for (PKActionItem.PKSpliteAction spliteAction : action.beida.actionArray) {
                                            if (!VirtualImageManager.getInstance().isVersionInvalid(spliteAction.unit)) {
                                                LogManager.getInstance().i("virtualpk", "技能动作缺失需要替换技能" + spliteAction.unit);
                                                isInvalid = true;
                                                break;
                                            }
                                        }

                                        for (PKActionItem.PKSpliteAction spliteAction : action.beida.effectArray) {
                                            if (!VirtualImageManager.getInstance().isVersionInvalid(spliteAction.unit)) {
                                                LogManager.getInstance().i("virtualpk", "技能动作缺失需要替换技能" + spliteAction.unit);
                                                isInvalid = true;
                                            }
                                        }

                                        if (isInvalid) {
                                            action.beida.actionArray = action.beida.replaceActionArray;
                                            action.beida.effectArray = action.beida.replaceEffectArray;
                                        }
                                    }

                                    if (action.beida.actionArray.size() > 0) {
                                        scene.storyAddSegRole(action.beida.uniqueName, configRoot, "", action.beida.isMirror);

                                        scene.storySetSegDuration(action.beida.duration);
                                        for (PKActionItem.PKSpliteAction pkSegSpliceItem : action.beida.actionArray) {
                                            scene.storySegRoleAddSplice(pkSegSpliceItem.time, pkSegSpliceItem.unit, pkSegSpliceItem.type);
                                        }
                                    }

                                    if (action.beida.effectArray.size() > 0) {
                                        scene.storyAddSegEffect(action.beida.uniqueName, configRoot, "", action.beida.isMirror);
                                        for (PKActionItem.PKSpliteAction pkSpliteAction : action.beida.effectArray) {
                                            scene.storySegEffectAddSplice(pkSpliteAction.time, pkSpliteAction.unit);
                                        }
                                    }

                                    if (i == 0) {
                                        applyPkProgress(action.beida, true);
                                    }
                                }

                                // Common parts go into commonActionMap and the story, but they
                                // skip the replacement check, and onNotify never reads them for
                                // bar updates.
                                if (action.common != null) {
                                    commonActionMap.put(action.magicName, action.common);
                                    if (action.common.actionArray.size() > 0) {
                                        scene.storyAddSegRole(action.common.uniqueName, configRoot, "", action.common.isMirror);
                                        scene.storySetSegDuration(action.common.duration);
                                        for (PKActionItem.PKSpliteAction pkSegSpliceItem : action.common.actionArray) {
                                            scene.storySegRoleAddSplice(pkSegSpliceItem.time, pkSegSpliceItem.unit, pkSegSpliceItem.type);
                                        }
                                    }

                                    if (action.common != null && action.common.effectArray.size() > 0) {
                                        scene.storyAddSegEffect(action.common.uniqueName, configRoot, "", action.common.isMirror);
                                        for (PKActionItem.PKSpliteAction pkSpliteAction : action.common.effectArray) {
                                            scene.storySegEffectAddSplice(pkSpliteAction.time, pkSpliteAction.unit);
                                        }
                                    }
                                }

                                scene.storyBuildSegEnd();
                            }
                        }
                    }

                    // Set before the bitmaps and downloads, so a start event from the widget finds
                    // the scene marked as playing.
                    isIdle.set(false);
                    isFinished.set(false);
                    isPlaying.set(true);
                    durationMs = screenTime;

                    // Arguments go in receiver-then-sender order.
                    final Bitmap sceneBitmap = OgreUtils.createPkNameBitmap(AppEnvLite.getContext(), R.drawable.virtual_pk_name_bg, receiverName, senderName);
                    final Bitmap sceneProgressBitmap = BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), R.drawable.virtual_pk_progress);
                    String backgroundPath = null;
                    // The invade banner is used only in portrait. Status 2 builds a banner from
                    // the receiver name with no avatar. Status 1 first builds one with the
                    // placeholder avatar and then a second one once the head image is downloaded.
                    // Any other status keeps whatever invadeBitmap already holds.
                    if (!landscape && pkInfo.invadeWindow != null && pkInfo.invadeWindow.isInvade) {
                        LogManager.getInstance().i("virtualpk", "virtual invade : " + pkInfo.invadeWindow.toString());
                        switch (pkInfo.invadeWindow.invadeStatus) {
                            case 2:
                                String currentNickname = StringUtils.truncate(pkInfo.invadeWindow.receiverName, 8, true);
                                invadeBitmap = OgreUtils.createInvadeBitmap(AppEnvLite.getContext(), false, "", "您已发起对", "直播间的入侵战斗～", currentNickname, -1);
                                break;
                            case 1:
                                String headUrl = "";
                                String zhuboTitle = "";
                                String zhuboSubTitle = "";
                                String zhuboName = "";
                                if (pkInfo.invadeWindow.invadeData != null) {
                                    zhuboTitle = "主播";
                                    zhuboSubTitle = "的守护者发起入侵战斗～";
                                    zhuboName = StringUtils.truncate(pkInfo.invadeWindow.invadeData.invadeAuthorName, 8, true);
                                    headUrl = pkInfo.invadeWindow.invadeData.invadeAuthorIcon;
                                }
                                final String finalZhuboName = zhuboName;
                                final String finalzhuboTitle = zhuboTitle;
                                final String finalZhuboSubTitle = zhuboSubTitle;
                                invadeBitmap = OgreUtils.createInvadeBitmap(AppEnvLite.getContext(), true, "", zhuboTitle, zhuboSubTitle, zhuboName, R.drawable.virtual_invade_avatar);
                                // When the download finishes, the banner is rebuilt and pushed to
                                // pkWidget if the widget exists. If it finishes before
                                // showVirtualPk runs, the field simply holds the newer bitmap when
                                // it is passed in.
                                FileUtils.downloadImage(headUrl, new FileUtils.ImageDownloadListener() {
                                    @Override
                                    public void onSuccess(String path) {
                                        if (!TextUtils.isEmpty(path)) {
                                            invadeBitmap = OgreUtils.createInvadeBitmap(AppEnvLite.getContext(), true, path, finalzhuboTitle, finalZhuboSubTitle, finalZhuboName, R.drawable.virtual_invade_avatar);
                                            LivingLog.logInfo(tag, "updateInvadeBitmap");
                                            if (pkWidget != null) {
                                                pkWidget.updateInvadeBitmap(invadeBitmap);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        LogManager.getInstance().i("virtualpk", "virtualpk 入侵头像onFailure。" + code);
                                    }
                                });

                                break;
                            default:
                                break;
                        }
                        // The banner background animation is copied from assets on each invade PK;
                        // non-invade PKs pass a null path.
                        backgroundPath = FileUtilsLite.getBaseDir() + "/invadeanim/";
                        FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), "invadeanim", backgroundPath);
                    }

                    final String invadeBackgroundPath = backgroundPath;


                    // The PK is shown on each branch: with the decoded background on success, and
                    // with a null background when the URL is empty, the download fails or the path
                    // is empty.
                    if (!TextUtils.isEmpty(pkInfo.bgImage)) {
                        FileUtils.downloadImage(pkInfo.bgImage, new FileUtils.ImageDownloadListener() {
                            @Override
                            public void onSuccess(String path) {
                                Bitmap sceneBgBitmap = null;
                                if (!TextUtils.isEmpty(path)) {
                                    sceneBgBitmap = BitmapFactory.decodeFile(path);
                                } else {
                                    LogManager.getInstance().i("virtualpk", "virtualpk pk背景图片 path is null");
                                }

                                showVirtualPk(landscape, animateInfo, scene.getSceneConfig(), sceneBgBitmap, sceneBitmap, sceneProgressBitmap, invadeBitmap, invadeBackgroundPath);
                            }

                            @Override
                            public void onFailed(int code) {
                                LogManager.getInstance().i("virtualpk", "virtualpk pk背景图片onFailure。" + code);
                                showVirtualPk(landscape, animateInfo, scene.getSceneConfig(), null, sceneBitmap, sceneProgressBitmap, invadeBitmap, invadeBackgroundPath);
                            }
                        });
                    } else {
                        LogManager.getInstance().i("virtualpk", "virtualpk pk背景图片链接为空");
                        showVirtualPk(landscape, animateInfo, scene.getSceneConfig(), null, sceneBitmap, sceneProgressBitmap, invadeBitmap, invadeBackgroundPath);
                    }

                } catch (Exception e) {
                    LogManager.getInstance().i("virtualpk", "virtualpk 组合pk数据 exception = " + e.toString());
                    e.printStackTrace();
                    notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                }
            }
        });
        return true;
    }

    /**
     * Finds the first action whose type equals the event value and that has an image, reads x and
     * y from that image folder's anim.json, and shows the action name on the item's side. Example:
     * {"x":10,"y":20} gives showVirtualPKActionName(side, 10, -20, folder). A missing or
     * unparsable anim.json gives 0, 0, and a matching action without an image does not stop the
     * search.
     */
    private void applyPkActionAnimation(PKActionItem pkActionItem, int segOffsetMs) {
        if (pkActionItem != null && pkActionItem.actionArray != null) {
            int side = pkActionItem.isMirror;
            for (PKActionItem.PKSpliteAction action : pkActionItem.actionArray) {
                if (action == null) {
                    continue;
                }
                if (action.type == segOffsetMs) {
                    if (!TextUtils.isEmpty(action.image)) {
                        int x = 0;
                        int y = 0;
                        String animFolder = configRoot + action.image + "/";
                        String animJsonStr = MTFileUtils.readFile(animFolder + "anim.json");
                        if (!TextUtils.isEmpty(animJsonStr)) {
                            try {
                                JSONObject animObject = new JSONObject(animJsonStr);
                                x = animObject.optInt("x");
                                y = animObject.optInt("y");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (pkWidget != null) {
                            pkWidget.showVirtualPKActionName(side, x, -y, animFolder);
                        }
                        // only the first matching action is shown
                        return;
                    }
                }
            }
        }
    }

    /**
     * Fades one drop-blood overlay from 1 to 0 over 800 ms with deceleration: status 0 animates
     * the first argument of updateDropBloodBitmap and any other value animates the second. The
     * animator listener takes no action.
     */
    private void playInvadeFade(int invadeStatus) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setDuration(800);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (invadeStatus == 0) {
                    if (pkWidget != null) {
                        pkWidget.updateDropBloodBitmap(value, 0);
                    }
                } else {
                    if (pkWidget != null) {
                        pkWidget.updateDropBloodBitmap(0, value);
                    }
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * The item must be non-null. Parts with isMirror 0 update pkProgressStart/End and the two
     * mirror arrays; every other value updates senderProgress/receiverProgress and the two
     * position arrays. Example: isMirror 1, setStart true, startInfo 0.8/0.6 gives senderProgress
     * 0.8, receiverProgress 0.6, and both position arrays rebuilt. A null startInfo or endInfo
     * leaves everything unchanged.
     */
    final void applyPkProgress(PKActionItem item, boolean setStart) {
        switch (item.isMirror) {
            case 0:
                if (setStart) {
                    if (item.startInfo != null) {
                        pkProgressStart = item.startInfo.startRatio;
                        pkProgressEnd = item.startInfo.endRatio;
                        senderMirrorArray = OgreUtils.buildHaemalArray(senderColorsMirror, mirrorFactors, pkProgressStart, true);
                        receiverMirrorArray = OgreUtils.buildHaemalArray(receiverColors, mirrorFactors, pkProgressEnd, true);
                    }
                } else {
                    if (item.endInfo != null) {
                        pkProgressStart = item.endInfo.startRatio;
                        pkProgressEnd = item.endInfo.endRatio;
                        senderMirrorArray = OgreUtils.buildHaemalArray(senderColorsMirror, mirrorFactors, pkProgressStart, true);
                        receiverMirrorArray = OgreUtils.buildHaemalArray(receiverColors, mirrorFactors, pkProgressEnd, true);
                    }
                }
                break;
            default:
                if (setStart) {
                    if (item.startInfo != null) {
                        senderProgress = item.startInfo.startRatio;
                        receiverProgress = item.startInfo.endRatio;
                        senderPosArray = OgreUtils.buildHaemalArray(senderColors, mirrorFactors, senderProgress, false);
                        receiverPosArray = OgreUtils.buildHaemalArray(receiverColors, mirrorFactors, receiverProgress, false);
                    }
                } else {
                    if (item.endInfo != null) {
                        senderProgress = item.endInfo.startRatio;
                        receiverProgress = item.endInfo.endRatio;
                        senderPosArray = OgreUtils.buildHaemalArray(senderColors, mirrorFactors, senderProgress, false);
                        receiverPosArray = OgreUtils.buildHaemalArray(receiverColors, mirrorFactors, receiverProgress, false);
                    }
                }
                break;
        }
    }

    /**
     * Guard progress is forwarded only for items named "defendUser", and not at all when the
     * current gift is a locally started invade. The info passed on may be null, and the call is
     * posted to the UI thread.
     */
    private void notifyGuardEffect(PKActionItem pkActionItem, boolean start) {

        if (giftInfo != null) {
            if (giftInfo.getChatGift() != null && giftInfo.getChatGift().isLocalInvade) { //本人发起的PK
                return;
            }
        }

        if (pkActionItem == null) {
            return;
        }

        if (!TextUtils.equals(pkActionItem.uniqueName, "defendUser")) {
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only guard callbacks receive progress; a plain EffectAnimCallback gets nothing
                // here.
                if (effectCallback != null && effectCallback instanceof GuardEffectAnimCallback) {
                    if (start) {
                        ((GuardEffectAnimCallback) effectCallback).onGuardProgress(pkActionItem.startInfo);
                    } else {
                        ((GuardEffectAnimCallback) effectCallback).onGuardProgress(pkActionItem.endInfo);
                    }
                }
            }
        });
    }

    /**
     * Shows the PK on the shared widget using the bar state built so far. A missing background is
     * only logged. After each show, the banner-hide message is rescheduled for 7000 ms, so only
     * the newest PK's timer runs.
     */
    final void showVirtualPk(boolean landscape, VirtualAnimateInfo animateInfo, String sceneConfig, Bitmap bgBitmap, Bitmap sceneBitmap, Bitmap sceneProgressBitmap, Bitmap invadeBitmap, String invadeBackgroundPath) {
        float x;
        float y;
        float width;
        float height;

        if (bgBitmap == null || bgBitmap.isRecycled()) {
            LogManager.getInstance().i("virtualpk", "virtualpk pk背景图片下载失败。" + (bgBitmap != null ? "bitmap is recycled" : " bitmap is null"));
        }

        // Same position choice as the scene itself: positionLand in landscape, position otherwise.
        if (landscape) {
            x = animateInfo.getPositionLand().getX();
            y = animateInfo.getPositionLand().getY();
            width = animateInfo.getPositionLand().getWidth();
            height = animateInfo.getPositionLand().getHeight();
        } else {
            x = animateInfo.getPosition().getX();
            y = animateInfo.getPosition().getY();
            width = animateInfo.getPosition().getWidth();
            height = animateInfo.getPosition().getHeight();
        }
        LivingLog.logInfo(tag, "showVirtualPK");
        if (pkWidget == null) {
            pkWidget = new VirtualPKWidget(this, WidgetZorder.VirtualPK.ordinal());
        }
        pkWidget.showVirtualPK(sceneConfig, bgBitmap, sceneBitmap, sceneProgressBitmap, invadeBitmap, invadeBackgroundPath, senderPosArray, senderMirrorArray, senderProgress, pkProgressStart, receiverPosArray, receiverMirrorArray, receiverProgress, pkProgressEnd, x, y, width, height, this, screenSurface);
        if (handler != null) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 7000);
        }
    }

    private String getReceiverEditConfigPath() {
        // Lazily created like the other temp paths; receiver_edit_tmp is wiped only on first use.
        if (receiverEditConfigPath == null) {
            String tempGiftPath = configRoot + "receiver_edit_tmp";
            FileUtilsLite.deleteDirRecursive(tempGiftPath);
            FileUtilsLite.ensureDir(tempGiftPath);
            receiverEditConfigPath = tempGiftPath + File.separator + "config.json";
        }
        return receiverEditConfigPath;
    }


    /**
     * Returns null when no surface is set. A new widget gets the square type when asked; otherwise
     * it is LANDSCAPE only when the surface is wider than tall, so 1080x1920 and 1000x1000 both
     * give PORTRAIT. An existing widget only has its viewport refreshed, and its type is never
     * changed.
     */
    @Nullable
    public OgreWidget getGiftWidget(boolean isSquare) {
        if (screenSurface == null) {
            LivingLog.logErrorWithThrowable(tag, "getGiftWidget " + isSquare + "  mOgreScreenSurface == null", new Exception("log"));
            return null;
        }
        if (giftWidget == null) {

            OgreWidget.Type gtype;
            if (isSquare) {
                gtype = OgreWidget.Type.VIRTUAL_SQUARE;
            } else {
                gtype = screenSurface.getWidth() > screenSurface.getHeight() ? OgreWidget.Type.LANDSCAPE : OgreWidget.Type.PORTRAIT;
            }
            LivingLog.logInfo(tag, "getGiftWidget isSquare=" + isSquare);
            giftWidget = new OgreWidget(WidgetZorder.Ogre3DGift.ordinal(), gtype);
            VideoRenderEngine.INSTANCE.addWidget(giftWidget, screenSurface, screenSurface.getViewport(), displayMode);
        } else {
            VideoRenderEngine.INSTANCE.updateWidgetViewport(giftWidget, screenSurface.getViewport(), screenSurface);
        }

        return giftWidget;
    }

    public void recycleInvadeBitmap() {
        // Clears the field too, so a later invade PK builds a new banner rather than passing a
        // recycled one.
        if (invadeBitmap != null) {
            invadeBitmap.recycle();
            invadeBitmap = null;
        }
    }

    /**
     * Ends a scene that never delivered its own end, for example one interrupted by a pause.
     * isFinished is set first, so a repeated call does nothing, and onEffectEnd runs after the
     * stop.
     */
    public void resetWhenIdle() {
        if (!isFinished.get()) {
            isFinished.set(true);
            stopVirtual(false);
            onEffectEnd();
        }
    }

    public void setGiftWidgetRect(int left, int top, int right, int bottom) {
        // The rect is not stored; an external getGiftWidget call on an existing widget resets it
        // to the surface viewport.
        final Rect rect = new Rect(left, top, right, bottom);
        if (giftWidget != null) {
            VideoRenderEngine.INSTANCE.updateWidgetViewport(giftWidget, rect, screenSurface);
        }
    }

    public void sendRoleImage(VirtualPersonInfo receiver) {
        // Sends the image id as a type-512 command with an empty role; it is dropped when no layer
        // is shown.
        if (receiver == null || TextUtils.isEmpty(receiver.imageId)) {
            return;
        }
        sendRoleItem("", 512, receiver.imageId);
    }

    public void sendRoleActions(VirtualPersonInfo virtualPersonInfo, List<String> pathsList) {
        // Passes the paths unchanged as a type-6 list command for the person's image id.
        sendRoleStrings(virtualPersonInfo, 6, pathsList);
    }

    public void setLandscape(boolean landscape) {
        // setEnabled drives the same setLiveMirror call, so whichever of the two runs last decides
        // the widget state; isLandscape is read nowhere else in this class.
        this.isLandscape = landscape;
        if (pkWidget != null) {
            pkWidget.setLiveMirror(isLandscape);
        }
    }

    /**
     * A scene cut off by a pause was stopped without its end callback; on resume it is ended
     * properly, so the caller's effect queue moves on.
     */
    public void onResume() {
        resetWhenIdle();
    }

    /**
     * Follows the anchor's mirror switch: the PK scene is mirrored on the live picture when on.
     */
    public void setEnabled(boolean enabled) {
        if (pkWidget != null) {
            pkWidget.setLiveMirror(enabled);
        }
    }

    /** Shows or hides the gift and PK scenes on the screen surface without stopping them. */
    public void setVisible(boolean visible) {
        if (giftWidget != null) {
            giftWidget.setVisible(screenSurface, visible, true);
        }
        if (pkWidget != null) {
            pkWidget.setVisible(screenSurface, visible, true);
        }
    }

    public void setRenderTarget(TargetScreenSurface screenSurface, OgreWidgetListener listener) {
        // Does not move existing widgets to the new surface; only widgets created later and later
        // viewport or visibility calls use it.
        LivingLog.logWarning(tag, "setRender ogreScreenSurface=" + screenSurface);
        this.screenSurface = screenSurface;
        this.widgetListener = listener;
    }

    public void refreshWidgets(boolean isLandscape) {
        // Each existing widget gets the new orientation on the current surface, with the third
        // argument always true.
        if (giftWidget != null) {
            giftWidget.updateOrientation(screenSurface, isLandscape, true);
        }
        if (pkWidget != null) {
            pkWidget.updateOrientation(screenSurface, isLandscape, true);
        }
    }

    public void moveRole(VirtualPersonInfo info, float x, float y) {
        // The coordinates are serialized and sent as a type-32 command; it is dropped when the
        // person has no image id.
        EDScreenCoordsInfo coordsInfo = new EDScreenCoordsInfo();
        coordsInfo.setScreenX(x);
        coordsInfo.setScreenY(y);
        sendRoleData(info, 32, EDScreenCoordsInfo.serialInfo(coordsInfo));
    }

    public void resizeGiftWidget(int widthPixels, int heightPixels, int dpi,
                                 int density, boolean force) {
        // No-op until a gift widget exists; the PK widget is not resized.
        if (giftWidget != null) {
            giftWidget.resize(widthPixels, heightPixels, dpi, density, force, screenSurface);
        }
    }

    public void setCallBack(VirtualImageCallBack callBack) {
        this.callBack = callBack;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * 传入场景名称，自行管理
     */
    public boolean showEditScene(VirtualPersonInfo currentUser, VirtualPersonInfo receiver, String giftId, long timeout) {
        // The current user is required, but the receiver is optional.
        if (currentUser == null) {
            return false;
        }
        if (TextUtils.isEmpty(giftId)) {
            return false;
        }

        if (handler != null) {
            // Clears a pending timeout from an earlier scene before this one sets its own.
            handler.removeMessages(1);
        }

        String configSerialData = MTFileUtils.readFile(configRoot + giftId + File.separator + "config.json");
        if (TextUtils.isEmpty(configSerialData)) {
            Log.e(tag, "showEdit: error configSerialData == null");
            return false;
        }

        MTOgreScene scene = new MTOgreScene();
        int retv = scene.load(configSerialData);
        if (retv < 0) {
            Log.e(tag, "showEdit: error = " + retv);
            return false;
        }
        scene.setBaseRes(configRoot);
        VirtualConfig.applyPbrProfile(scene);

        // Edit scenes always use the ambientBake start and never read animate.json.
        scene.addSceneBegin("ambientBake");

        // The current user needs an action to be added, but the receiver below needs only id and
        // standard. Actions are used as given, without the gift-folder prefix used in gift scenes.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.imageId) && !TextUtils.isEmpty(currentUser.imageStandard) && !TextUtils.isEmpty(currentUser.imageAction)) {
            MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(currentUser.imageId, currentUser.imageStandard);
            if (currentUser.listWears != null && currentUser.listWears.size() > 0) {
                for (String wear : currentUser.listWears) {
                    roleCreator.add(wear);
                }
            }
            if (!TextUtils.isEmpty(currentUser.imageAction)) {
                roleCreator.add(currentUser.imageAction);
            }
            String roleJsonData = roleCreator.getRoleInfo();
            MTFileUtils.writeFileString(getSenderEditConfigPath(), roleJsonData);
            scene.addSceneItem("sender_edit_tmp");
        }

        if (receiver != null && !TextUtils.isEmpty(receiver.imageId) && !TextUtils.isEmpty(receiver.imageStandard)) {
            MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(receiver.imageId, receiver.imageStandard);
            if (receiver.listWears != null && receiver.listWears.size() > 0) {
                for (String wear : receiver.listWears) {
                    roleCreator.add(wear);
                }
            }
            if (!TextUtils.isEmpty(receiver.imageAction)) {
                roleCreator.add(receiver.imageAction);
            }
            String roleJsonData = roleCreator.getRoleInfo();
            MTFileUtils.writeFileString(getReceiverEditConfigPath(), roleJsonData);
            scene.addSceneItem("receiver_edit_tmp");
        }
        // Edit scenes leave isIdle and isFinished as they are and clear isPlaying, so their start
        // event schedules no capture.
        isPlaying.set(false);
        showVirtual3D(scene.getSceneConfig(), true, true, this);
        // A timeout of zero or less means no callBack.onTimeout; a positive one posts message 1
        // after that many ms.
        if (timeout > 0 && handler != null) {
            handler.sendEmptyMessageDelayed(1, timeout);
        }
        return true;
    }

    public boolean showUserScene(VirtualPersonInfo info, String suffix, long timeout) {
        // Shows one person's avatar in the scene folder named by suffix; suffix is required and is
        // looked up directly under configRoot.
        if (info == null || TextUtils.isEmpty(info.imageId) || TextUtils.isEmpty(info.imageStandard)) {
            return false;
        }

        if (TextUtils.isEmpty(suffix)) {
            return false;
        }

        if (handler != null) {
            handler.removeMessages(1);
        }

        String scene = "default_scene";
        if (suffix == null) {
            suffix = scene;
        }


        String configSerialData = MTFileUtils.readFile(configRoot + suffix + File.separator + "config.json");
        if (TextUtils.isEmpty(configSerialData)) {
            Log.e(tag, "showEdit: error configSerialData == null");
            return false;
        }

        MTOgreScene resultScene = new MTOgreScene();
        int retv = resultScene.load(configSerialData);
        if (retv < 0) {
            Log.e(tag, "showEdit: error = " + retv);
            return false;
        }
        resultScene.setBaseRes(configRoot);
        VirtualConfig.applyPbrProfile(resultScene);

        // Uses the same fixed start as the edit scene and no animate.json overrides.
        resultScene.addSceneBegin("ambientBake");

        MTOgreRoleCreator roleCreator = new MTOgreRoleCreator(info.imageId, info.imageStandard);
        if (info.listWears != null && info.listWears.size() > 0) {
            for (String wear : info.listWears) {
                roleCreator.add(wear);
            }
        }
        if (!TextUtils.isEmpty(info.imageAction)) {
            roleCreator.add(info.imageAction);
        }
        String roleJsonData = roleCreator.getRoleInfo();
        String tmpItemName = null;
        // The signed-in user's avatar goes to edit_tmp and anyone else's to edit_other_tmp.
        // Switching between the two wipes the target folder through getEditConfigPath.
        if (TextUtils.equals(info.uid, UserUtilsLite.getUid())) {
            tmpItemName = "edit_tmp";
            MTFileUtils.writeFileString(getEditConfigPath(tmpItemName), roleJsonData);
        } else {
            tmpItemName = "edit_other_tmp";
            MTFileUtils.writeFileString(getEditConfigPath(tmpItemName), roleJsonData);
        }

        resultScene.addSceneItem(tmpItemName);

        // Same as edit scenes: looped square preview with no capture and no change to isIdle or
        // isFinished.
        isPlaying.set(false);
        showVirtual3D(resultScene.getSceneConfig(), true, true, this);
        if (timeout > 0 && handler != null) {
            handler.sendEmptyMessageDelayed(1, timeout);
        }
        return true;
    }

    public void showVirtualGift(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback captureCallback, final boolean landscape, final boolean isLocalInvade) {

        // Stored before the async load so that a load failure still reaches this caller's
        // callback. giftInfo is not updated here.
        effectCallback = callback;
        this.captureCallback = captureCallback;

        // The loader reports the scene folder name, which is then used as the giftId for
        // showGiftScene.
        VirtualImageManager.getInstance().loadGiftEffect(info.getResourceKey(), new VirtualImageManager.OnVirtualLoadListener() {

            @Override
            public void onLoaded(final String sceneTaskItem) {
                try {
                    // 3000 ms applies only when info is null; otherwise the gift's screen time
                    // replaces it.
                    long screenTime = 3000;
                    if (info != null) {
                        screenTime = info.getScreenShottime();
                    }

                    String personData = info.getChatGift().mGiftBean.relativeInfo.property.property_android.action;
                    // Actions come from the "sender" and "receiver" keys. A missing key gives an
                    // empty string, and showGiftScene then leaves that role out of the scene.
                    JSONObject personObject = new JSONObject(personData);

                    String senderAction = personObject.optString("sender");
                    String receiverAction = personObject.optString("receiver");

                    VirtualPersonInfo sender = VirtualGiftManager.getInstance().getSenderImage(info.getChatGift().mGiftBean.relativeInfo.virtualimage, isLocalInvade);
                    // Both people must resolve; a missing sender or receiver fails the effect
                    // before any scene is built.
                    if (sender == null) {
                        notifyEffectFailed("showGift:sender == null effectAnimFailed");
                        return;
                    }

                    sender.imageAction = senderAction;

                    VirtualPersonInfo receiver = VirtualGiftManager.getInstance().getSenderImage(info.getChatGift().mGiftBean.relativeInfo.recVimage, isLocalInvade);
                    if (receiver == null) {
                        notifyEffectFailed("showGift:receiver == null effectAnimFailed");
                        return;
                    }

                    receiver.imageAction = receiverAction;

                    boolean success = showGiftScene(receiver, sender, sceneTaskItem, landscape, screenTime);
                    if (!success) {
                        notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyEffectFailed("loadSuccess error : effectAnimFailed" + e.toString());
                }
            }

            @Override
            public void onLoadFailed(String taskId) {
                notifyEffectFailed("showGift:loadFailed " + taskId);
            }
        }, false);
    }

    public void showGuardPk(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback captureCallback, final boolean landscape, final boolean isLocalInvade) {
        // info.getChatGift() and its mGiftBean must be non-null. When relativeInfo or virtualFight
        // is missing, only a log line is written and no callback is called.
        if (info.getChatGift().mGiftBean.relativeInfo == null || info.getChatGift().mGiftBean.relativeInfo.virtualFight == null) {
            LogManager.getInstance().i("virtualpk", "showGuardPK giftBean = " + (info.getChatGift().mGiftBean.relativeInfo != null ? info.getChatGift().mGiftBean.relativeInfo.toString() : "数据为空"));
            return;
        }
        giftInfo = info;
        effectCallback = callback;
        this.captureCallback = captureCallback;
        long screenTime = 3000;
        if (info != null) {
            screenTime = info.getScreenShottime();
        }
        // showPkSceneAsync returns true once the job is queued, so failures reach the callback
        // from the worker rather than through this check.
        boolean success = showPkSceneAsync(info.getChatGift().mGiftBean.relativeInfo.virtualFight, info.getChatGift().mGiftBean.relativeInfo.virtualFight.sceneId, landscape, screenTime);
        if (!success) {
            notifyEffectFailed("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
        }
    }

    boolean showVirtual3D(String sceneConfig, boolean loop, boolean isSquare, IGift3DBaseListener listener) {

        LivingLog.logWarningWithThrowable(tag, "showVirtual3D " + giftWidget + "  -- " + sceneConfig + " isSquare=" + isSquare, new Exception("log"));

        // With a listener the widget comes from it; otherwise getGiftWidget needs the surface from
        // setRenderTarget.
        if (giftWidget == null) {
            if (widgetListener != null) {
                giftWidget = widgetListener.createWidget(isSquare);
            } else {
                giftWidget = getGiftWidget(isSquare);
            }
        }

        giftWidget.setVisible(true);
        // Destroying the old layer here, not in stopVirtual3D, sends no stop notification, so
        // switching scenes does not call onEffectEnd for the replaced one.
        if (virtual3DLayer != null) {
            virtual3DLayer.destroy();
        }
        virtual3DLayer = new Virtual3DLayer();
        virtual3DLayer.setListener(listener);

        return virtual3DLayer.showAnimate(giftWidget, sceneConfig);
    }


    public void takeScreenShot(String path, IOgreScreeanShotListener listener) {
        // Must be called while a scene is shown, since it uses the current layer directly. A
        // successful snap reports later through onNotify with the image path; a refused snap fails
        // at once.
        screenShotListener = listener;
        boolean result = virtual3DLayer.snapVirtualOgre(path);
        if (!result) {
            if (screenShotListener != null) {
                screenShotListener.onFailed();
            }
        }
    }

    public void playAction(VirtualPersonInfo info, String scene, long time) {
        // Clears any earlier timeout, sends the action as a type-1 command, and starts a new
        // timeout only for a positive time.
        if (handler != null) {
            handler.removeMessages(1);
        }
        sendRoleData(info, 1, scene);
        if (time > 0 && handler != null) {
            handler.sendEmptyMessageDelayed(1, time);
        }
    }

    public void stopVirtual(boolean destroy) {
        // Stops the gift scene and the PK widget, cancels the banner-hide message and marks the
        // instance idle. It does not touch isFinished and does not call the effect callbacks
        // itself.
        stopVirtual3D(destroy);
        if (pkWidget != null) {
            pkWidget.stopVirtualPK(destroy);
        }
        if (handler != null) {
            handler.removeMessages(2);
        }
        isIdle.set(true);
    }

    /**
     * @param destroy 为 true 时通知 listener 特效已被主动停止
     */
    void stopVirtual3D(boolean destroy) {  // 主动停止
        // The listener is read before destroy because the layer is nulled next. With destroy true,
        // the listener receives the stop event, and onNotify then ends the effect unless it is
        // already idle.
        LivingLog.logWarning(tag, "stopVirtual3D " + virtual3DLayer);
        if (virtual3DLayer != null) {
            IGift3DBaseListener listener = virtual3DLayer.getListener();
            virtual3DLayer.destroy();
            virtual3DLayer = null;
            if (destroy && listener != null) {
                listener.onNotify(-66666, -1, "");
            }
        }

        // Widget release is delegated either to the widget or to widgetListener; the callback
        // clears giftWidget only when it reports the widget was destroyed.
        if (widgetListener == null) {
            if (giftWidget != null) {
                giftWidget.tryDestroy(destroy2 -> tryReleaseWidget1(destroy2));
            }
        } else {
            widgetListener.destroyWidget(destroy2 -> tryReleaseWidget2(destroy2));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 is posted by edit, user and playAction timeouts. Message 2 is posted 7000 ms
        // after a PK is shown and hides its invade banner.
        switch (msg.what) {
            case 1:
                if (callBack != null) {
                    callBack.onTimeout();
                }
                break;
            case 2:
                LivingLog.logInfo(tag, "setShowInvadeBitmap(false)");
                if (pkWidget != null) {
                    pkWidget.setShowInvadeBitmap(false);
                }
                break;
        }
    }

    void sendRoleItem(String role, final int type, final String item) {
        // Commands are dropped without a log while no scene layer is shown.
        if (virtual3DLayer != null) {
            virtual3DLayer.virtual3DCommand(role, type, item);
        }
    }

    void sendRoleList(String unique, final int type, final List<String> items) {
        if (virtual3DLayer != null) {
            virtual3DLayer.virtual3DCommandSet(unique, type, items);
        }
    }


    @Override
    public String onRequireMessage(int reqId, String content) {


        return null;
    }

    @Override
    public int onNotify(int event, int arg0, String img) {

        if (event == 77824) {
            VirtualConfig.onUploadStateChanged(true, false, arg0);
        } else if (event == 77825) {
            VirtualConfig.onUploadStateChanged(false, false, arg0);
        } else if (event == 16583) {
            if (arg0 == 1) {
                if (callBack != null) {
                    callBack.onPkFinished();
                }
            }
        } else if (event == 16579) {


            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onEffectStart();
                }
            });

            if (isPlaying.get()) {
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (captureCallback != null) {
                            if (!isIdle.get()) {
                                captureCallback.onCapture();
                            }
                        }
                    }
                }, durationMs);
            }
        } else if (event == 16580) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isIdle.get()) {
                    } else {
                        isIdle.set(true);
                        isFinished.set(true);
                        stopVirtual(false);
                        VideoRenderEngine.INSTANCE.queueEvent(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                VideoRenderEngine.INSTANCE.queueAfterFrame(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onEffectEnd();
                                            }
                                        });
                                        return null;
                                    }
                                });
                                return null;
                            }
                        });
                    }
                }
            });

        } else if (event == 4096) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isIdle.get()) {
                    } else {
                        isIdle.set(true);
                        isFinished.set(true);
                        notifyEffectFailed("onNotify:error:id = " + event + ",value = " + arg0 + ",desc = " + img);
                        stopVirtual(false);
                    }
                }
            });

        } else if (event == 8) {
            if (TextUtils.isEmpty(img)) {
                if (screenShotListener != null) {
                    screenShotListener.onFailed();
                }
            } else {
                if (screenShotListener != null) {
                    screenShotListener.onSuccess(img);
                }
            }
        } else if (event == 11) {
            if (callBack != null) {
                callBack.onInfo(img);
            }
        } else if (event == -66666) { // 主动停止， 效果没执行完
            // Reached from stopVirtual3D(true); unless already idle, the effect is ended so the
            // caller's queue continues.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isIdle.get()) {
                    } else {
                        isIdle.set(true);
                        isFinished.set(true);
                        stopVirtual(false);
                        onEffectEnd();
                    }
                }
            });

        } else if (event == 16585) {

            PKActionItem actionItem = pkActionMap.get(img);
            if (actionItem != null) {
                applyPkProgress(actionItem, true);
                notifyGuardEffect(actionItem, true);
            }

            PKActionItem beidaItem = beidaActionMap.get(img);
            if (beidaItem != null) {
                applyPkProgress(beidaItem, true);
                notifyGuardEffect(beidaItem, true);
            }

            LivingLog.logInfo(tag, "updateHaemal 1");

            if (pkWidget != null) {
                pkWidget.updateHaemal(senderPosArray, senderMirrorArray, senderProgress, pkProgressStart, receiverPosArray, receiverMirrorArray, receiverProgress, pkProgressEnd);
            }
        } else if (event == 16586) {

            PKActionItem actionItem = pkActionMap.get(img);
            if (actionItem != null) {
                applyPkProgress(actionItem, false);
                notifyGuardEffect(actionItem, false);
            }

            PKActionItem beidaItem = beidaActionMap.get(img);
            if (beidaItem != null) {
                applyPkProgress(beidaItem, false);
                notifyGuardEffect(beidaItem, false);
            }

            LivingLog.logInfo(tag, "updateHaemal 2");

            if (pkWidget != null) {
                pkWidget.updateHaemal(senderPosArray, senderMirrorArray, senderProgress, pkProgressStart, receiverPosArray, receiverMirrorArray, receiverProgress, pkProgressEnd);
            }

        } else if (event == 16587) {
            // arg0 is matched against each action's type in applyPkActionAnimation; both lookups
            // may be null, which that method ignores.
            PKActionItem actionItem = pkActionMap.get(img);
            PKActionItem beidaItem = beidaActionMap.get(img);
            applyPkActionAnimation(actionItem, arg0);
            applyPkActionAnimation(beidaItem, arg0);

        } else if (event == 16588) {
            PKActionItem actionItem = pkActionMap.get(img);
            PKActionItem beidaItem = beidaActionMap.get(img);
            // Only values 1 and 2 update bars and draw drop-blood; each item used must have a
            // non-null endInfo.
            if (arg0 == 1 || arg0 == 2) {
                Bitmap senderBlood = null;
                Bitmap receiverBlood = null;

                // An isMirror 0 part draws on the receiver and any other on the sender. If both
                // parts hit the same side, the beida bitmap replaces the da one because it is
                // built second.
                if (actionItem != null) {
                    applyPkProgress(actionItem, false);
                    notifyGuardEffect(actionItem, false);
                    if (actionItem.endInfo.updateTime > 0) {
                        if (actionItem.isMirror == 0) {
                            receiverBlood = OgreUtils.createDropBloodBitmap(arg0, actionItem.endInfo.updateTime);
                        } else {
                            senderBlood = OgreUtils.createDropBloodBitmap(arg0, actionItem.endInfo.updateTime);
                        }
                    }
                }

                if (beidaItem != null) {
                    applyPkProgress(beidaItem, false);
                    notifyGuardEffect(beidaItem, false);
                    if (beidaItem.endInfo.updateTime > 0) {
                        if (beidaItem.isMirror == 0) {
                            receiverBlood = OgreUtils.createDropBloodBitmap(arg0, beidaItem.endInfo.updateTime);
                        } else {
                            senderBlood = OgreUtils.createDropBloodBitmap(arg0, beidaItem.endInfo.updateTime);
                        }
                    }
                }

                if (pkWidget != null) {
                    pkWidget.updateHaemal(senderPosArray, senderMirrorArray, senderProgress, pkProgressStart, receiverPosArray, receiverMirrorArray, receiverProgress, pkProgressEnd);
                }
                if (pkWidget != null) {
                    pkWidget.drawDropBloodBitmap(senderBlood, receiverBlood);
                }

                // When both sides have a bitmap, only the sender's fade runs.
                if (senderBlood != null) {
                    playInvadeFade(0);
                } else if (receiverBlood != null) {
                    playInvadeFade(1);
                }
            }
        }
        // The return value is 0 for every event.
        return 0;
    }

    public void sendRoleData(VirtualPersonInfo personInfo, final int type, final String item) {
        // Needs an image id and a non-empty item; the image id is used as the role name of the
        // command.
        if (personInfo == null || TextUtils.isEmpty(personInfo.imageId) || TextUtils.isEmpty(item)) {
            return;
        }
        sendRoleItem(personInfo.imageId, type, item);
    }

    public void sendRoleStrings(VirtualPersonInfo personInfo, final int type, final List<String> items) {
        // An empty list is still sent; only a null list is dropped.
        if (personInfo == null || TextUtils.isEmpty(personInfo.imageId) || items == null) {
            return;
        }
        sendRoleList(personInfo.imageId, type, items);
    }

    /**
     * The argument is only a log message. The callback gets onAnimError, and guard callbacks then
     * get onGuardEnd with false, but only when giftInfo is set.
     */
    public void notifyEffectFailed(String taskId) {
        LogManager.getInstance().i("virtual_" + tag, taskId);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (effectCallback != null) {
                    effectCallback.onAnimError();
                    if (effectCallback instanceof GuardEffectAnimCallback) {
                        if (giftInfo != null) {
                            ((GuardEffectAnimCallback) effectCallback).onGuardEnd(giftInfo.getChatGift(), false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread when reached from onNotify; guard callbacks also get onGuardStart when
     * giftInfo is set.
     */
    public void onEffectStart() {
        if (effectCallback != null) {
            effectCallback.onAnimStart();
            if (effectCallback instanceof GuardEffectAnimCallback) {
                if (giftInfo != null) {
                    ((GuardEffectAnimCallback) effectCallback).onGuardStart(giftInfo.getChatGift());
                }
            }
        }
    }

    /**
     * Called once per wound-down scene, by the end and stop branches of onNotify or by
     * resetWhenIdle; guard callbacks also get onGuardEnd with true.
     */
    public void onEffectEnd() {
        if (effectCallback != null) {
            effectCallback.onAnimEnd();
            if (effectCallback instanceof GuardEffectAnimCallback) {
                if (giftInfo != null) {
                    ((GuardEffectAnimCallback) effectCallback).onGuardEnd(giftInfo.getChatGift(), true);
                }
            }
        }
    }

    /**
     * onTimeout comes through the main-looper handler. onPkFinished and onInfo are called on
     * whichever thread delivers the onNotify event.
     */
    public interface VirtualImageCallBack {
        void onTimeout();

        void onPkFinished();

        void onInfo(String img);

    }

}
