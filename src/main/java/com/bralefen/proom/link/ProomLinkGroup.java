package com.bralefen.proom.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The party-room (proom) seat link of the watch page: this viewer's link id and state in the
 * room, the worker that publishes their camera and mic while linked, the surface the room renders
 * on and the dialogs the link shows. The watch page reaches it through ProomLinkCompat.
 */
public class ProomLinkGroup {

    /** What the link reads from the watch page: its stream and the pager's scroll lock. */
    public interface ProomLinkRoomInfoListener {
        void setCanScroll(boolean set);

        String getSn();

        String getUsign();

        String getChannel();
    }

    /** What the party room's screen does for the link: its layout, cards and link state. */
    public interface ProomLinkGroupListener {
        boolean checkRealName();

        void onLayoutHeightChanged();

        boolean onBackPressed();

        void onRealNameRequired();

        void onTipToggle();

        void onShowProfile(String uid, String displayUid, String logName, String relateId, AuchorBean hostAuthor);

        void onHostRectChanged(@NotNull Rect hostDstRect);

        void onLinkStateChanged();
    }

    /** The group attached to each watch activity, for ProomLinkCompat. */
    private static final Map<Activity, ProomLinkGroup> attached = new WeakHashMap<>();

    private WeakReference<Activity> activityRef;
    private ProomLinkRoomInfoListener roomInfoListener;
    private ProomLinkGroupListener listener;
    private TargetScreenSurface screenSurface;
    private PlayGameCallBack playGameCallback;
    private final List<Dialog> dialogs = new ArrayList<>();
    private WorkerThread workerThread;
    private String linkId;
    private boolean linked;
    private boolean audioMode;
    public boolean isDestroyed;

    static ProomLinkGroup of(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        synchronized (attached) {
            return attached.get(context);
        }
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        isDestroyed = false;
        synchronized (attached) {
            attached.put(activity, this);
        }
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void setRoomInfoListener(ProomLinkRoomInfoListener listener) {
        roomInfoListener = listener;
    }

    public ProomLinkRoomInfoListener getRoomInfoListener() {
        return roomInfoListener;
    }

    public void setListener(ProomLinkGroupListener listener) {
        this.listener = listener;
    }

    /** The room's layout changed: the screen fits its panels to the new height. */
    public void updateLayout() {
        if (listener != null) {
            listener.onLayoutHeightChanged();
        }
    }

    /** The seat views show the current link state again. */
    public void updateViews() {
        if (listener != null) {
            listener.onLinkStateChanged();
        }
    }

    public void refresh() {
        updateLayout();
        updateViews();
    }

    public void setScreenSurface(TargetScreenSurface surface) {
        screenSurface = surface;
    }

    public void setPlayGameCallback(PlayGameCallBack callback) {
        playGameCallback = callback;
    }

    /** This viewer holds a seat link in the room. */
    public boolean isLinked() {
        return linked && !TextUtils.isEmpty(linkId);
    }

    public boolean isAudioMode() {
        return audioMode;
    }

    /** Ends this viewer's seat link on the server; the local link is left once it answers. */
    public void closeLink() {
        if (!isLinked()) {
            return;
        }
        ProomNetUtils.linkEnd(ProomStateGetter.getInstance().getProomId(), linkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                leaveLink();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                Activity activity = getActivity();
                if (activity != null && !TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(activity, msg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean bean) {
            }
        });
    }

    /** Leaves the link channel and forgets the link; the pager scrolls again. */
    public void leaveLink() {
        if (workerThread != null) {
            if (roomInfoListener != null) {
                workerThread.leaveChannel(roomInfoListener.getSn());
            }
            workerThread.exit(true);
            workerThread = null;
        }
        linked = false;
        linkId = null;
        audioMode = false;
        if (roomInfoListener != null) {
            roomInfoListener.setCanScroll(true);
        }
        updateViews();
    }

    /** Camera frames of the linked viewer go to the link's publisher (none in audio mode). */
    public void onFrameAvailable(byte[] data, int width, int height) {
        if (workerThread != null && isLinked() && !audioMode) {
            workerThread.onFrameAvailable(data, width, height, 0, System.currentTimeMillis(), 1);
        }
    }

    /** In the background the link keeps its mic but stops sending video. */
    public void pauseLink() {
        QHLiveCloudHostInEngine engine = getHostInEngine();
        if (engine != null && isLinked()) {
            engine.muteLocalVideoStream(true);
        }
    }

    /** Back in front (or kept in background mode): video is sent again unless audio-only. */
    public void resumeLink(boolean background) {
        QHLiveCloudHostInEngine engine = getHostInEngine();
        if (engine != null && isLinked()) {
            engine.muteLocalVideoStream(background || audioMode);
        }
    }

    /** Joins the link channel again after the stream was lost; force rejoins a live worker too. */
    public void reconnect(boolean force) {
        if (!isLinked() || roomInfoListener == null) {
            return;
        }
        if (workerThread != null && !force) {
            return;
        }
        if (workerThread != null) {
            workerThread.leaveChannel(roomInfoListener.getSn());
        } else {
            workerThread = new WorkerThread(HostInConstant.VideoCapture.RECORD_ONPREVIEWFRAME, false);
            workerThread.start();
            workerThread.waitForReady();
        }
        workerThread.joinChannel(roomInfoListener.getSn(), UserUtilsLite.getUserId(), 1);
    }

    public QHLiveCloudHostInEngine getHostInEngine() {
        return workerThread == null ? null : workerThread.getHostInEngine();
    }

    /**
     * Leaving the room while linked asks first; true means the dialog took over (the link ends
     * and the page leaves, to playTid's room when given, once the user agrees).
     */
    public boolean exitLink(final boolean activityExit, final String playTid) {
        final Activity activity = getActivity();
        if (activity == null || !isLinked()) {
            return false;
        }
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setMessage(StringUtils.getString(R.string.as7, StringUtils.getString(R.string.avp)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                closeLink();
                if (!TextUtils.isEmpty(playTid)) {
                    Intent intent = new Intent(activity, ActivityJumpCenter.class);
                    intent.putExtra("playtid", playTid);
                    activity.startActivity(intent);
                }
                if (activityExit || !TextUtils.isEmpty(playTid)) {
                    activity.finish();
                }
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        dialogs.add(dialog);
        dialog.show();
        return true;
    }

    public boolean isShowing() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public void dismissDialogs() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    public void destroy() {
        dismissDialogs();
        leaveLink();
        Activity activity = getActivity();
        if (activity != null) {
            synchronized (attached) {
                attached.remove(activity);
            }
        }
        isDestroyed = true;
        activityRef = null;
        roomInfoListener = null;
        listener = null;
        screenSurface = null;
        playGameCallback = null;
    }
}
