/*
 * Plays users' mount entry animations through one GiftWidget on the given render surface. A
 * lock-guarded FIFO of AuchorBean is drained one entry per MSG_PROCESS_QUEUE message. showMount
 * picks the voice-room or normal mount, looks up its effect property, and prefers H264, then WebM,
 * then a PNG list. playGift points the widget's callbacks at a listener tied to that property,
 * which forces a re-download if the show fails. pause blocks new plays, and stop empties the queue
 * and removes the widget.
 */
package com.bralefen.gift;

import android.os.Message;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;
import com.bralefen.env.WidgetZorder;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.lashou.manager.LaShouMountManager;
import com.bralefen.lashou.model.list.EquipmentProperty;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.GiftWidget;
import com.bralefen.video_render.widget.GiftWidget.GiftListener;
import com.bralefen.video_render.widget.GiftWidget.GiftType;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MountsManager implements WeakHandler.IHandler {
    private TargetScreenSurface surface;
    private GiftWidget widget;
    /**
     * Users waiting for their mount, oldest first. It is read and changed only while holding the
     * lock.
     */
    private LinkedList<AuchorBean> pendingQueue = new LinkedList<AuchorBean>();
    /**
     * Volatile so that the forwarding callbacks, which read it without the lock, see the listener
     * most recently set by playGift.
     */
    private volatile GiftListener currentListener;
    private final GiftListener widgetListener = new GiftListener() {
        @Override
        public void onShowStart() {
            // Copying into a local keeps a concurrent change between the null check and the call
            // from causing a null dereference.
            GiftListener l = currentListener;
            if (l != null) {
                l.onShowStart();
            }
        }

        @Override
        public void onGiftBestTime() {
            GiftListener l = currentListener;
            if (l != null) {
                l.onGiftBestTime();
            }
        }

        @Override
        public void onShowSuccessed() {
            GiftListener l = currentListener;
            if (l != null) {
                l.onShowSuccessed();
            }
        }

        @Override
        public void onShowGiftError() {
            GiftListener l = currentListener;
            if (l != null) {
                l.onShowGiftError();
            }
        }
    };
    /**
     * Guards only pendingQueue. The enabled flag and the widget are not covered by it.
     */
    private Lock lock = new ReentrantLock();
    private boolean enabled = true;

    public MountsManager(TargetScreenSurface surface) {
        new WeakHandler(this);
        this.surface = surface;
    }

    public static final int MSG_PROCESS_QUEUE = 5001;

    /** A host that plays mounts on its own render view and stops them when asked. */
    public interface MountCallBack {
        void showMounts(String mountId, boolean isMp4, com.bralefen.video_render.IGiftShowListener listener);

        void onMountsStop();
    }

    /**
     * 取队首播放坐骑动画，处理完后出队
     */
    private void processQueue() {
        lock.lock();
        try {
            // The head is only peeked. It is removed only when showMount reports it was consumed,
            // so an entry refused while paused stays first in line. An exception also leaves it in
            // place, and the next message retries it.
            if (pendingQueue.size() > 0) {
                AuchorBean auchorBean = pendingQueue.peek();
                boolean isUsed = showMount(auchorBean);
                if (isUsed) {
                    pendingQueue.poll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public void clearMount() {
        removeGiftWidget();
    }

    /** No mount plays until the manager is made again: the queue goes and so does the one playing. */
    public void stop() {
        // The lock is released before the widget is removed, so removal never runs while the queue
        // is held.
        lock.lock();
        try {
            pendingQueue.clear();
        } finally {
            lock.unlock();
        }
        clearMount();
    }

    /** Queued mounts wait; nothing new starts while paused. */
    public void pause() {
        // Only the flag changes. The widget is not touched, so an animation already showing is not
        // removed here.
        enabled = false;
    }

    /**
     * Returns whether the entry is finished with. It returns false only when paused. It returns
     * true both when a mount was played and when the data was incomplete, so bad entries are
     * dropped rather than blocking the queue.
     */
    public boolean showMount(AuchorBean auchorBean) {


        LivingLog.logDebug("mount_debug" , "MountsManager------doAnim");

        if (!enabled) {
            return false;
        }

        if (auchorBean == null) {
            LivingLog.logDebug("mount_debug" , "MountsManager class 坐骑显示动画 AuchorBean==null");
            return true;
        }

        if (auchorBean.equipments == null) {
            LivingLog.logDebug("mount_debug" , "MountsManager class 坐骑显示动画 bean.equipments==null" );
            return true;
        }

        if (auchorBean.equipments.activity == null) {
            LivingLog.logDebug("mount_debug" , "MountsManager class 坐骑显示动画 bean.equipments.activity==null" );
            return true;
        }

        ActivityItemBean mounts;

        // Voice rooms use a separate mount definition, mounts_voice.
        if(ProomStateGetter.getInstance().isVoiceRoom()){
            mounts = auchorBean.equipments.activity.mounts_voice;
        }else{
            mounts = auchorBean.equipments.activity.mounts;

        }

        if (mounts == null) {
            LivingLog.logDebug("mount_debug" ,"MountsManager class 坐骑显示动画 bean.equipments.activity.mounts==null" );
            return true;
        }

        // If no property is found, mountPath stays null with the PNG-list type, and playGift is
        // still called with that null path.
        EquipmentProperty property = LaShouBaseManager.getInstance().getMountProperty(mounts.id);
        String mountPath = null;
        GiftType giftType = GiftType.Gift_PngList;
        if (property != null) {
            // Example: a property with both H264 and WebM effects plays H264. With only the plain
            // effect it plays as a PNG list. The path is the mount directory followed by the
            // chosen effect's ver.
            if (property.isH264Exist()) {
                giftType = GiftType.Gift_VideoH264;
                mountPath = FileUtilsLite.getMountDir() + property.effectH264.ver;
            } else if (property.isWebmExist()) {
                giftType = GiftType.Gift_VideoWebm;
                mountPath = FileUtilsLite.getMountDir() + property.effectWebm.ver;
            } else if (property.effect != null) {
                mountPath = FileUtilsLite.getMountDir() + property.effect.ver;
            }

        }
        LogManagerLite.getInstance().log("lashou-getMountEnterDrawableById--mountPath=" + mountPath);
        LivingLog.logDebug("mount_debug" , "MountsManager class 坐骑动画文件地址 开始执行坐骑动画" + mountPath);
        // Each play gets a fresh MyGiftShowListener bound to this property, and it becomes
        // currentListener.
        playGift(mountPath, giftType, new MyGiftShowListener(property));
        LivingLog.logDebug("mount_debug" , "MountsManager class 坐骑动画文件地址 mountPath==" + mountPath);

        return true;
    }

    /**
     * 删除坐骑动画控件
     */
    public void removeGiftWidget() {
        if (widget == null) {
            return;
        }
        // The field is not cleared, so the next playGift reuses this same widget object.
        VideoRenderEngine.instance.removeWidget(widget, true);
    }

    void playGift(String mountPath, GiftType giftType, GiftListener listener) {

        // With no surface nothing plays, yet showMount has already decided to return true, so the
        // entry is still dequeued.
        if (surface == null) {
            return;
        }

        // The widget is built only once; its callbacks go to the listener passed on the latest call.
        currentListener = listener;
        if (widget == null) {
            // Created with the stable forwarding listener and the mount layer's z-order.
            widget = new GiftWidget(widgetListener , WidgetZorder.mount.ordinal());
        }
        widget.showGift(giftType, surface, mountPath, 1, surface.getRenderRect(), 0);

    }


    /**
     * Reacts only to a failed show. It requests a fresh download of the effect chosen by
     * getEffectByRule so that a later attempt can find a good file.
     */
    static class MyGiftShowListener implements GiftWidget.GiftListener {
        private EquipmentProperty property;

        public MyGiftShowListener(EquipmentProperty property) {
            this.property = property;
        }

        @Override
        public void onShowStart() {

        }

        @Override
        public void onGiftBestTime() {

        }

        @Override
        public void onShowSuccessed() {

        }

        @Override
        public void onShowGiftError() {
            LogManagerLite.getInstance().log("lashou-MyGiftShowListener-onShowGiftError");
            // getEffectByRule is called again for each use, and a null result skips both the log
            // and the download.
            if (property != null && property.getEffectByRule() != null) {
                LogManagerLite.getInstance().log("lashou-MyGiftShowListener--forceDownload-ver:" + property.getEffectByRule().ver + ",url:" + property.getEffectByRule().url);
                //显示失败，强制更新一下
                LaShouMountManager.getInstance().downloadEffect(property.getEffectByRule(), null, false, true);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROCESS_QUEUE:
                // The flag is checked here as well as in showMount, so while paused no queued
                // entry is even peeked.
                if (enabled) {
                    processQueue();
                }
                break;
        }
    }
}
